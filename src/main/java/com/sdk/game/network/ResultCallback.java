package com.sdk.game.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Abstract, so that the answer type given as the type argument can be read at run time.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T response);

    public abstract void onError(int code, String msg);

    Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
