/*
 * Checks that a sticky EventMessage posted before anyone registers is handed over at registration,
 * and that getType returns the constructor's second argument.
 */
package com.zalvira.music.event;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

public class EventMessageTest {

    private EventMessage received;

    @Subscribe(sticky = true)
    public void onEvent(EventMessage message) {
        received = message;
    }

    /** A list screen posts (its own type 40, type 39, what to open); the detail page reads type 39. */
    @Test
    public void stickyMessageReachesLaterSubscriberWithSecondArgumentAsType() {
        Object detail = "album 7";
        // Posted before register: under EventBus's default posting thread mode, the sticky event
        // is delivered inside register, so received is set before the asserts run.
        EventBus.getDefault().postSticky(new EventMessage(40, 39, detail));
        EventBus.getDefault().register(this);
        try {
            assertEquals(39, received.getType());
            assertEquals(detail, received.getData());
        } finally {
            // Clears the subscription and the sticky event on the shared default bus so they
            // cannot reach later tests.
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().removeStickyEvent(EventMessage.class);
        }
    }
}
