/*
 * Fragment base that ties a presenter's lifetime to the fragment: the subclass supplies it once in
 * onCreate and it is released in onDestroy.
 */
package com.gardedor.define.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gardedor.define.base2.Releasable;

public abstract class BasePresenterFragment<Presenter extends Releasable>  extends Fragment {

    protected abstract Presenter createPresenter();

    /**
     * Null until onCreate runs, and it stays null if createPresenter returns null, so subclasses
     * must not use it before then.
     */
    protected Presenter presenter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null!=presenter) presenter.release();
    }

}
