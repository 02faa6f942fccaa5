package com.gardedor.define.presenter;

import com.valsafen.apphelp.util.Pair;
import com.gardedor.define.base2.StatusListener;

import java.util.List;

/**
 * Interface to define a view of {@link CachePresenter}.
 */
public interface CacheView extends StatusListener {

    /**
     * Invoked when the processing of cache size calculation finished.
     *
     * @param calculateAll calculate all cache size or not
     * @param sizes the size of specific cache set
     */
    void onSizeCalculated(boolean calculateAll, List<Pair<Byte, Long>> sizes);

    /**
     * Invoked when caches are deleted.
     *
     * @param type the cache type
     * @param successful the deletion is successful or not
     * @param dimension the semantic of the cache deletion
     */
    void onCacheCleared(byte type, boolean successful, String dimension);
}
