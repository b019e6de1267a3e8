package com.brabetix.base;

import a.a.ab;
import a.a.ae;
import a.a.c.b_2;
import a.a.c.c_2;
import a.a.f.g;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.brabetix.uilib.rx.RxLifecycleUtils;

import org.b.a.d_2;

/**
 * Holds the view between attachView and detachView, and collects disposables for cleanup.
 */
public abstract class RxPresenter<T extends BaseView> implements BasePresenter<T> {
    protected T view;
    /**
     * 这里RxJava管理器 Disposable的管理基本上可以完成一些常用事件清理了
     */
    protected b_2 disposables;
    private LifecycleOwner lifecycleOwner;

    /**
     * 清除disposables
     */
    protected void clearDisposables() {
        if (disposables != null) {
            disposables.a();
        }
    }

    /**
     * The container is created on first use.
     */
    protected void addDisposable(c_2 disposable) {
        if (disposables == null) {
            disposables = new b_2();
        }
        disposables.a(disposable);
    }

    protected <U> void registerEvent(Class<U> eventType, g<U> consumer) {
        if (disposables == null) {
            disposables = new b_2();
        }
    }

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Clears the view and its disposables together, so no subscription outlives the view.
        this.view = null;
        clearDisposables();
    }

    /**
     * 组合订阅subscribe
     *
     * @param o1       Observable1
     * @param o2       Observable2
     * @param combiner 组合
     * @param <M>
     */
    public <M, N> void combineAndSubscribe(ab<M> o1, ab<M> o2, a.a.f.c_2<M, M, N> combiner, T view, g<N> consumer) {
        // onCreate must have stored a lifecycle owner first, or bindLifecycle throws.
        ab.b(o1, o2, combiner)
                .c(a.a.m.b_2.b())
                .a(a.a.a.b.a_2.a())
                .a(bindLifecycle())
                .a(consumer);
    }

    /**
     * 订阅
     *
     * @param t        转换器
     * @param consumer 消费
     * @param <M>
     */
    public <M> void subscribe(ae<M> t, g<M> consumer) {
        ab.a(t)
                .c(a.a.m.b_2.b())
                .a(a.a.a.b.a_2.a())
                .a(bindLifecycle())
                .a(consumer);
    }

    /**
     * Throws until an ON_CREATE event has recorded the owner.
     */
    protected <T> com.uber.autodispose.f<T> bindLifecycle() {
        if (lifecycleOwner == null) {
            throw new NullPointerException("lifecycleOwner == null");
        }
        return RxLifecycleUtils.bindLifecycle(lifecycleOwner);
    }

    @Override
    public void onCreate(@d_2 LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    @Override
    public void onDestroy(@d_2 LifecycleOwner owner) {

    }

    @Override
    public void onLifecycleChanged(@d_2 LifecycleOwner owner, @d_2 Lifecycle.Event event) {

    }
}
