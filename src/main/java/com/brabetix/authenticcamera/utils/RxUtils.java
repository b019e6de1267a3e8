/*
 * Provides RxJava 2 Flowable helpers. One transformer runs upstream work on the io scheduler and
 * delivers results on the Android main thread. Another unwraps ApiResponse envelopes into their
 * data or fails with an ApiException. just emits a single item and then completes.
 */
package com.brabetix.authenticcamera.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import com.brabetix.authenticcamera.data.remote.exception.ApiException;
import com.brabetix.authenticcamera.data.remote.response.ApiResponse;

public class RxUtils {
    public static <T> FlowableTransformer<T, T> ioToMainTransformer() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // subscribeOn chooses where the upstream runs; observeOn chooses where onNext,
                // onError and onComplete reach the subscriber.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> FlowableTransformer<ApiResponse<T>, T> resultTransformer() {
        return new FlowableTransformer<ApiResponse<T>, T>() {
            @Override
            public Publisher<T> apply(Flowable<ApiResponse<T>> upstream) {
                return upstream.flatMap(new Function<ApiResponse<T>, Publisher<? extends T>>() {
                    @Override
                    public Publisher<? extends T> apply(ApiResponse<T> response) throws Exception {

                        String msg = response.getMessage();
                        // Only an exact, case-sensitive "SUCCESS" counts; a null message throws
                        // here, and RxJava passes that exception on as onError.
                        if (msg.equals("SUCCESS")) {
                            return just(response.getData());
                        }

                        // Any other message fails the stream with an ApiException built from the
                        // response status.
                        return Flowable.error(new ApiException(response.getStatus()));
                    }
                });
            }
        };
    }

    /**
     * 发出单个数据后结束
     */
    public static <T> Flowable<T> just(final T data) {
        // BUFFER holds the item until the subscriber requests it; RxJava 2 rejects null items, so
        // null data ends as an error instead of an emission.
        return Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> e) throws Exception {
                try {
                    e.onNext(data);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }
}
