package com.jalvirix.net;

/**
 * 取得请求服务 by type (AREA: ApiRequest).
 */
public class RequestFactory<T> {

    public enum Type {
        AREA
    }

    @SuppressWarnings("unchecked")
    public T type(Type type) {
        return (T) new ApiRequest();
    }
}
