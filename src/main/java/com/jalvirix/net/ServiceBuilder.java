/*
 * Hands back a new ApiService for the single Level, NONE, cast to whatever T the caller declared.
 */
package com.jalvirix.net;

/**
 * 取得支付相关的请求服务 (NONE: ApiService).
 */
public class ServiceBuilder<T> {

    public enum Level {
        NONE
    }

    @SuppressWarnings("unchecked")
    public T create(Level level) {
        return (T) new ApiService();
    }
}
