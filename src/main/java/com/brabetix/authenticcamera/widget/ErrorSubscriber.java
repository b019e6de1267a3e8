/*
 * Base subscriber that turns stream failures into messages on a BaseView; subclasses supply
 * onNext, and completion does nothing.
 */
package com.brabetix.authenticcamera.widget;

import io.reactivex.subscribers.ResourceSubscriber;

import android.text.TextUtils;

import com.brabetix.authenticcamera.data.remote.exception.ApiException;
import com.brabetix.authenticcamera.utils.LogUtil;

import com.brabetix.base.BaseView;

import retrofit2.HttpException;

public abstract class ErrorSubscriber<T> extends ResourceSubscriber<T> {
    /**
     * hideLoadingOnError starts true from its field initializer, which runs before each
     * constructor body, so only the overloads that take a boolean can turn it off.
     */
    protected ErrorSubscriber(BaseView view) {
        this.view = view;
    }

    protected ErrorSubscriber(BaseView view, String errorMessage) {
        this.view = view;
        this.errorMessage = errorMessage;
    }

    protected ErrorSubscriber(BaseView view, String errorMessage, boolean hideLoadingOnError) {
        this.view = view;
        this.errorMessage = errorMessage;
        this.hideLoadingOnError = hideLoadingOnError;
    }

    protected ErrorSubscriber(BaseView view, boolean hideLoadingOnError) {
        this.view = view;
        this.hideLoadingOnError = hideLoadingOnError;
    }

    private BaseView view;
    private String errorMessage;
    private boolean hideLoadingOnError = true;

    @Override
    public void onError(Throwable e) {
        // With no view the error is dropped, and showEmpty is skipped as well.
        if (view == null) {
            return;
        }
        // Message priority: the fixed errorMessage, then the ApiException's text, then a
        // load-failure text for HttpException, otherwise a generic text. Only that last case is logged.
        if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
            view.showError(errorMessage);
        } else if (e instanceof ApiException) {
            // The text shown is whatever ApiException's toString returns.
            view.showError(e.toString());
        } else if (e instanceof HttpException) {
            view.showError("数据加载失败ヽ(≧Д≦)ノ");
        } else {
            view.showError("未知错误ヽ(≧Д≦)ノ");
            LogUtil.log(e.toString());
        }
        // Runs after the message on every error path, including when a fixed errorMessage was
        // used.
        if (hideLoadingOnError) {
            view.showEmpty();
        }
    }

    @Override
    public void onComplete() {

    }
}
