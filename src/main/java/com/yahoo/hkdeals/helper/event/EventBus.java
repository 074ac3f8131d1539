/*
 * Extends the greenrobot EventBus with two static helpers that register or unregister a subscriber
 * on the library's default bus only when needed, so repeat calls do nothing harmful. Every
 * instance override here simply delegates to the superclass.
 */
package com.yahoo.hkdeals.helper.event;

import de.greenrobot.event.EventBusException;

public class EventBus extends de.greenrobot.event.EventBus {
    /**
     * Unregisters the <code>EventBus</code> with the passed in delegate if not already done
     */
    public static void optionalUnregister(final Object obj) {
        // Acts on the default bus, not on any instance of this subclass; an object that is not
        // registered is left alone.
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(obj))
            de.greenrobot.event.EventBus.getDefault().unregister(obj);
    }

    @Override
    public void cancelEventDelivery(final Object event) {
        super.cancelEventDelivery(event);
    }

    /**
     * Skips objects that are already registered. Any EventBusException from register is caught and
     * dropped, so a subscriber the library rejects stays unregistered and no error reaches the
     * caller.
     */
    public static void optionalRegister(final Object obj) {
        try {
            if (!de.greenrobot.event.EventBus.getDefault().isRegistered(obj))
                de.greenrobot.event.EventBus.getDefault().register(obj);
            }
        catch(final EventBusException ebe) {}
    }

    @Override
    public <T> T getStickyEvent(final Class<T> eventType) {
        return super.getStickyEvent(eventType);
    }

    @Override
    public boolean hasSubscriberForEvent(final Class<?> eventClass) {
        return super.hasSubscriberForEvent(eventClass);
    }

    @Override
    public synchronized boolean isRegistered(final Object subscriber) {
        return super.isRegistered(subscriber);
    }

    @Override
    public void post(final Object post) {
        super.post(post);
    }

    @Override
    public void postSticky(final Object post) {
        super.postSticky(post);
    }

    @Override
    public void register(final Object obj) {
        super.register(obj);
    }

    @Override
    public void removeAllStickyEvents() {
        super.removeAllStickyEvents();
    }

    @Override
    public <T> T removeStickyEvent(final Class<T> eventType) {
        return super.removeStickyEvent(eventType);
    }

    @Override
    public synchronized void unregister(final Object obj) {
        super.unregister(obj);
    }

    @Override
    public boolean removeStickyEvent(final Object post) {
        return super.removeStickyEvent(post);
    }
}
