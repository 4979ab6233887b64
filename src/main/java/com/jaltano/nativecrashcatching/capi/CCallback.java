package com.jaltano.nativecrashcatching.capi;

@FunctionalInterface
public interface CCallback {

    void onFinished(int code, String msg);
}
