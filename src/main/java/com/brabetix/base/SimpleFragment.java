package com.brabetix.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;

/**
 * Base fragment. onCreateView inflates the layout without a parent, and onViewCreated binds
 * ButterKnife, marks the view prepared, optionally sets up the immersion bar and then calls
 * initData. onDestroyView unbinds the views and destroys the bar, and onHiddenChanged reapplies
 * the bar when the fragment is shown again.
 */
public abstract class SimpleFragment extends Fragment {
    /**
     * 上下文
     */
    protected Activity activity;

    protected Context context;

    protected View rootView;

    protected ImmersionBar immersionBar;

    protected boolean isViewPrepared = false; // 标识fragment视图已经初始化完毕


    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds against the view inflated in onCreateView; it has to come before initData so bound
        // fields are set there.
        unbinder = ButterKnife.bind(this, view);

        isViewPrepared = true;
        if (isImmersionEnabled()) {
            initImmersionBar();
        }
        initData();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    protected void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        // Lays out within the system windows and keeps light status bar text.
        immersionBar.fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent, the root element's layout params from XML are not resolved against
        // the container.
        rootView = inflater.inflate(getLayoutId(), null);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies this fragment's bar settings each time it is shown again; skipped when the bar
        // was never created.
        if (!hidden && immersionBar != null) {
            immersionBar.init();
        }
    }

    /**
     * 是否可以实现沉浸式，当为true的时候才可以执行initImmersionBar方法
     * Immersion bar enabled boolean.
     *
     * @return the boolean
     */
    protected boolean isImmersionEnabled() {
        // Overriding to return false skips initImmersionBar, leaving immersionBar null so the hide
        // and destroy paths ignore it.
        return true;
    }

    /**
     * 布局
     *
     * @return 布局资源
     */
    protected abstract int getLayoutId();

    protected abstract void initData();

}
