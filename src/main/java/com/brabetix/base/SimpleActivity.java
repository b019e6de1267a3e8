/*
 * Base activity that inflates its layout, binds ButterKnife views, then calls initPage and
 * initData in that order. On destroy it unbinds the views after the superclass has finished.
 */
package com.brabetix.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Activity基类
 *
 */
public abstract class SimpleActivity extends AppCompatActivity {
    /**
     * ButterKnife
     */
    private Unbinder unbinder;

    /**
     * 上下文
     */
    protected Activity activity;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before ButterKnife looks up views in it.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        activity = this;
        // initPage runs before initData, so a subclass loading data in initData already has its
        // presenter attached.
        initPage();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    /**
     * 布局
     *
     * @return 布局资源
     */
    protected abstract int getLayoutId();

    protected void initPage() {

    }

    protected void setupToolbar(Toolbar toolbar, String title) {

    }

    protected abstract void initData();
}
