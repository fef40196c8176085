package com.sdk.game.event;

import com.sdk.game.sdk.event.SDKEventReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every published event, on the calling thread, to each attached receiver. A receiver
 * attached twice hears an event twice, and unregister drops one occurrence.
 */
public class EventPublisher {
    private static final EventPublisher instance_ = new EventPublisher();
    private final List<SDKEventReceiver> mReceivers = new CopyOnWriteArrayList<>();

    public static EventPublisher instance() {
        return instance_;
    }

    public void register(SDKEventReceiver receiver) {
        mReceivers.add(receiver);
    }

    public void unregister(SDKEventReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public void publish(int event, Object... args) {
        for (SDKEventReceiver receiver : mReceivers) {
            receiver.onEvent(event, args);
        }
    }
}
