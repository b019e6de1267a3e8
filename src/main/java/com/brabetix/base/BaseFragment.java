/*
 * Fragment counterpart of BaseActivity. initView runs in onViewCreated before the presenter is
 * attached and before SimpleFragment binds views and calls initData. The presenter is detached in
 * onDestroyView and, unlike in the activity, it is not added as a lifecycle observer here.
 */
package com.brabetix.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class BaseFragment<T extends BasePresenter>  extends SimpleFragment implements BaseView{

    protected T presenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Runs before the super call, so ButterKnife bindings are not yet made and initData has
        // not yet run.
        initView();
        if (presenter != null) {
            presenter.attachView(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if(presenter!=null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void showError(String msg) {

    }

    public abstract void initView();

    @Override
    public void setNightMode(boolean nightMode) {

    }

    @Override
    public void showRetry() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showContent() {

    }


}
