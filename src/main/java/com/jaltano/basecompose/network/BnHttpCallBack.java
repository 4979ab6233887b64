/*
 * Receives parsed server answers, and getDataType tells BnHttpClient what type to build from the
 * data field.
 */
package com.jaltano.basecompose.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求回调，data 按泛型解析
 */
public abstract class BnHttpCallBack<T> {

    public abstract void onSuccess(T t, int code, String msg);

    public void onError(T t, int code, String msg) {
    }

    Type getDataType() {
        // Works only for a direct subclass that names T, such as an anonymous new
        // BnHttpCallBack<List<X>>; otherwise data is parsed as Object.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
