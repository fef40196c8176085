package com.sdk.game.sdk.event;

import com.sdk.game.event.EventPublisher;

/**
 * The game extends this to hear the SDK's event codes.
 */
public abstract class SDKEventReceiver {

    public void attach() {
        EventPublisher.instance().register(this);
    }

    public void detach() {
        EventPublisher.instance().unregister(this);
    }

    public abstract void onEvent(int event, Object... args);
}
