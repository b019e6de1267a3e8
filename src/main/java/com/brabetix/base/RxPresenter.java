/*
 * Base presenter that holds the attached view, a lazily created CompositeDisposable and the
 * LifecycleOwner captured at ON_CREATE. subscribe and combineAndSubscribe run their work on the io
 * scheduler, deliver results on the main thread and tie disposal to that owner through
 * bindLifecycle. bindLifecycle throws until ON_CREATE has arrived. detachView drops the view and
 * clears the tracked disposables; streams bound through bindLifecycle are not added to that
 * collection.
 */
package com.brabetix.base;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.brabetix.uilib.rx.RxLifecycleUtils;
import com.uber.autodispose.AutoDisposeConverter;

import android.support.annotation.NonNull;

public abstract class RxPresenter<T extends BaseView> implements BasePresenter<T> {
    protected T view;
    /**
     * 这里RxJava管理器 Disposable的管理基本上可以完成一些常用事件清理了
     */
    protected CompositeDisposable disposables;
    private LifecycleOwner lifecycleOwner;

    /**
     * 清除disposables
     */
    protected void clearDisposables() {
        if (disposables != null) {
            // clear disposes every member but keeps the container usable for later adds.
            disposables.clear();
        }
    }

    protected void addDisposable(Disposable disposable) {
        // Created on first use, so a presenter that never adds anything allocates no container.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    protected <U> void registerEvent(Class<U> eventType, Consumer<U> consumer) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
    }

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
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
    public <M, N> void combineAndSubscribe(Observable<M> o1, Observable<M> o2, BiFunction<M, M, N> combiner, T view, Consumer<N> consumer) {
        // Emits the combiner's result whenever either source emits, once both have emitted at
        // least once.
        Observable.combineLatest(o1, o2, combiner)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(consumer);
    }

    /**
     * 订阅
     *
     * @param t        转换器
     * @param consumer 消费
     * @param <M>
     */
    public <M> void subscribe(ObservableOnSubscribe<M> t, Consumer<M> consumer) {
        Observable.create(t)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindLifecycle())
                .subscribe(consumer);
    }

    /**
     * Throws until onCreate has stored an owner, for example when the presenter was never
     * registered as an observer.
     */
    protected <T> AutoDisposeConverter<T> bindLifecycle() {
        if (lifecycleOwner == null) {
            throw new NullPointerException("lifecycleOwner == null");
        }
        return RxLifecycleUtils.bindLifecycle(lifecycleOwner);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Captured from the ON_CREATE event and used by every later bindLifecycle call.
        lifecycleOwner = owner;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onLifecycleChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {

    }
}
