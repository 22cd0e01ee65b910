/*
 * Callback base whose own generic superclass tells HTTPTools what type to parse the reply into;
 * exactly one of its methods runs per call.
 */
package com.pririzo.core.tools.response;

/**
 * Answer of an HTTP call, made as an anonymous subclass whose type argument is the type the reply
 * is parsed into. Both methods are called on the worker thread of the call.
 */
public abstract class HttpDataResponse<T> {

    public abstract void onError(Exception error);

    public abstract void onSuccess(T data);
}
