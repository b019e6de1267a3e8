/*
 * Contract for presenters: they are attached to and detached from a view and, as a
 * LifecycleObserver, receive owner events through the annotated methods once registered.
 */
package com.brabetix.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import android.support.annotation.NonNull;

public interface BasePresenter<T extends BaseView> extends LifecycleObserver {

    void attachView(T view);

    void detachView();


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate(@NonNull LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(@NonNull LifecycleOwner owner);

    /**
     * ON_ANY fires for every event, create and destroy included, alongside the specific methods.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    void onLifecycleChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event);
}
