/*
 * Gives an AutoDispose converter tied to a LifecycleOwner. A stream passes it to as(...), and its
 * subscription is then disposed when the owner's lifecycle reaches the end event that matches the
 * point of subscribing.
 */
package com.brabetix.uilib.rx;

import android.arch.lifecycle.LifecycleOwner;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class RxLifecycleUtils {

    /**
     * A converter that disposes the stream with the owner's lifecycle.
     */
    public static <T> AutoDisposeConverter<T> bindLifecycle(LifecycleOwner lifecycleOwner) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner));
    }
}
