/*
 * Callbacks a presenter uses to drive a screen's loading, retry, error, empty and content states
 * and its night mode.
 */
package com.brabetix.base;

public interface BaseView {
    void setNightMode(boolean nightMode);

    void showLoading(String msg);

    void showRetry();

    void showNetworkError();

    void showEmpty();

    void showContent();

    void showError(String msg);

    void hideLoading();

}
