package com.brabetix.authenticcamera.utils;

import a.a.l_2;
import a.a.n_2;
import a.a.o_2;
import a.a.r;

import com.brabetix.authenticcamera.data.remote.exception.ApiException;
import com.brabetix.authenticcamera.data.remote.response.ApiResponse;

public class RxUtils {
    public static <T> r<T, T> ioToMainTransformer() {
        return new r<T, T>() {
            @Override
            public org.c.b_2<T> b(l_2<T> upstream) {
                return upstream.c(a.a.m.b_2.b())
                        .a(a.a.a.b.a_2.a());
            }
        };
    }

    /**
     * Unwraps the payload only when the message is exactly "SUCCESS", case included. Any other
     * message becomes an error that carries the response status in an ApiException.
     */
    public static <T> r<ApiResponse<T>, T> resultTransformer() {
        return new r<ApiResponse<T>, T>() {
            @Override
            public org.c.b_2<T> b(l_2<ApiResponse<T>> upstream) {
                return upstream.o(new a.a.f.h<ApiResponse<T>, org.c.b_2<? extends T>>() {
                    @Override
                    public org.c.b_2<? extends T> apply(ApiResponse<T> response) throws Exception {

                        String msg = response.getMessage();
                        if (msg.equals("SUCCESS")) {
                            return just(response.getData());
                        }

                        return l_2.a(new ApiException(response.getStatus()));
                    }
                });
            }
        };
    }

    /**
     * 发出单个数据后结束
     */
    public static <T> l_2<T> just(final T data) {
        return l_2.a(new o_2<T>() {
            @Override
            public void a(n_2<T> e) throws Exception {
                // An exception thrown while delivering the value is routed to onError instead of
                // escaping the emitter.
                try {
                    e.onNext(data);
                    e.onComplete();
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }, a.a.b_2.BUFFER);
    }
}
