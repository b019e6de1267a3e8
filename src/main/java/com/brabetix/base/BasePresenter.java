package com.brabetix.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import org.b.a.d_2;

/**
 * Lifecycle observer: the annotated methods run on the matching events, and onLifecycleChanged
 * runs on every event.
 */
public interface BasePresenter<T extends BaseView> extends LifecycleObserver {

    void attachView(T view);

    void detachView();


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate(@d_2 LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(@d_2 LifecycleOwner owner);

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    void onLifecycleChanged(@d_2 LifecycleOwner owner, @d_2 Lifecycle.Event event);
}
