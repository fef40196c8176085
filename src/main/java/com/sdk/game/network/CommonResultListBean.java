package com.sdk.game.network;

import java.util.ArrayList;
import java.util.List;

/**
 * The same answer as CommonResultBean, with a list body that is never null.
 */
public class CommonResultListBean<T> extends CommonResultBean<List<T>> {

    @Override
    public List<T> getBody() {
        return super.getBody() == null ? new ArrayList<T>() : super.getBody();
    }
}
