/*
 * Plain base screen that owns a presenter. Each setContentView overload builds a fresh presenter
 * from createPresenter before the base setup runs, so the presenter exists during that setup.
 * onDestroy releases it after the base teardown, and the null check skips this when no content
 * view was ever set.
 */
package com.gardedor.define.activity;

import android.view.View;
import android.view.ViewGroup;

import com.gardedor.define.base2.Releasable;

public abstract class PresenterActivity<Presenter extends Releasable> extends BaseActivity {

    protected Presenter presenter;

    protected abstract Presenter createPresenter();

    @Override
    public void setContentView(int layoutResID) {
        presenter = createPresenter();
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        presenter = createPresenter();
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        presenter = createPresenter();
        super.setContentView(view, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }
}
