/*
 * Base activity that joins a presenter to its view and sets up immersive system bars.
 * SimpleActivity.onCreate calls initPage, which here runs the subclass's initView first, so a
 * subclass can assign presenter there. It then attaches the presenter, registers it as a lifecycle
 * observer and applies the bar settings. onDestroy detaches the presenter, dismisses any dialog
 * and destroys the bar. Of the BaseView callbacks only showLoading and hideLoading act, through
 * one lazily created ProgressDialog.
 */
package com.brabetix.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.brabetix.baselib.R;
import com.brabetix.uilib.rx.RxLifecycleUtils;
import com.uber.autodispose.AutoDisposeConverter;

public abstract class BaseActivity<T extends BasePresenter> extends SimpleActivity implements BaseView {

    protected T presenter;
    public ImmersionBar immersionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        super.initPage();
        initView();
        // A presenter left null after initView skips both steps; registering it as an observer
        // delivers ON_CREATE, which RxPresenter needs before bindLifecycle can work.
        if (presenter != null) {
            presenter.attachView(this);
            getLifecycle().addObserver(presenter);
        }
        if (immersionBar == null) {
            immersionBar =  ImmersionBar.with(this);
        }

        setupStatusBar();
    }


    @Override
    protected void onDestroy() {
        if(presenter!=null) {
            presenter.detachView();
        }
        // Dismisses a still-showing dialog before the activity goes through destruction.
        hideLoading();
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    public abstract void initView();

    @Override
    public void setNightMode(boolean nightMode) {
        if (nightMode) {
            // The default night mode is set for the whole process, and recreate then rebuilds this
            // activity under it.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        recreate();
    }

    @Override
    public void showLoading(String msg) {
        showProgressDialog(true, msg);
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

    @Override
    public void showError(String msg) {

    }

    @Override
    public void hideLoading() {
        if(progressDialog==null){
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Converter for an Rx stream's as(...) call, binding its disposal to this activity's
     * lifecycle.
     */
    protected <T> AutoDisposeConverter<T> autoDisposer() {
        return RxLifecycleUtils.bindLifecycle(this);
    }




    /**
     * 隐藏状态栏和导航栏，并设置导航栏颜色
     */
    public void setupStatusBar() {
        // Returns when called before initPage has created the bar.
        if (immersionBar == null) {
            return;
        }
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
        immersionBar.navigationBarColor(R.color.navigationbar_bg);
        immersionBar.init();
    }


    /**
     * 加载框
     */
    public ProgressDialog progressDialog;

    /**
     * 显示加载框
     *
     * @param cancelable 是否可以取消
     * @param msg        显示的内容
     */
    public void showProgressDialog(boolean cancelable, String msg) {
        // Created once and reused; later calls only update whether it can be cancelled and its
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);

        progressDialog.show();
    }


}
