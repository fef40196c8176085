/*
 * Callback for a location lookup: a map of location data on success, or a failure code and
 * message.
 */
package com.sdk.game.sdk.listener;

import java.util.Map;

public interface LocationLister {

    void onSuccess(Map<String, Object> location);

    void onFail(int code, String msg);
}
