package com.valsafen.apphelp.cache;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存服务
 *
 */
public abstract class MemoryCache {

    /**
     * 所有缓存条目的缓存数据集对象
     */
    private static final ConcurrentHashMap<String, CacheEntry> entries = new ConcurrentHashMap<String, CacheEntry>();


    /**
     * 从缓存中取出对应key的数据
     *
     * @param key          对应的key
     * @param acceptMaxAge 可接受的最大缓存时长（毫秒），-1 表示不检查是否过期
     * @param <D>          数据类型
     * @return 对应数据
     */
    public static final <D> D get(String key, int acceptMaxAge) {
        // The entry is read, its age checked and its data nulled, all under the map lock.
        CacheEntry<D> entry = null;
        synchronized (entries) {
            entry = entries.get(key);
            if (entry == null) {
                return null;
            } else if (entry.getFirst() != null && entry.getSecond() != null && -1 != acceptMaxAge) {
                // An entry is fresh while now <= stored time + acceptMaxAge. For example, data stored
                // at 1000 ms with acceptMaxAge 500 is returned up to 1500 ms.
                if (System.currentTimeMillis() <= entry.getFirst().getTime()
                        + acceptMaxAge) {
                    return entry.getSecond();
                } else {
                    // An expired entry keeps its key, with its data nulled. Every later get returns
                    // null until the key is put again.
                    entry.setSecond(null);
                    return null;
                }
            } else {
                // With acceptMaxAge -1 or no stored time, the data is returned without an age check.
                return entry.getSecond();
            }
        }
    }


    /**
     * 清理所有数据，释放占用的内存。
     */
    public static final void clear() {
        synchronized (entries) {
            if (!entries.isEmpty()) {
                CacheEntry entry;
                for (Iterator iterator = entries.values().iterator(); iterator
                        .hasNext(); entry.setSecond(null)) {
                    entry = (CacheEntry) iterator.next();
                    entry.setFirst(null);
                }

                entries.clear();
            }
        }
    }


    /**
     * 向缓存中存入数据
     *
     * @param key  存储的唯一标识
     * @param data 存储的数据
     * @param <D>  数据的类型
     */
    public static final <D> void put(String key, D data) {
        putWithTime(key, data, new Date());
    }


    /**
     * 向缓存中存入数据，带存储时间
     *
     * @param key  数据的唯一标识
     * @param data 数据
     * @param time 数据的存储时间
     * @param <D>  数据的类型
     */
    public static final <D> void putWithTime(String key, D data, Date time) {
        synchronized (entries) {
            // An existing entry is reused, so a second put on the same key overwrites both its
            // time and its data.
            CacheEntry<D> entry = entries.get(key);
            if (entry == null)
                entry = new CacheEntry<D>();
            entry.setFirst(time);
            entry.setSecond(data);
            entries.put(key, entry);
        }
    }

}
