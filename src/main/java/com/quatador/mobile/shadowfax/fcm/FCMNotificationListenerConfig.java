/*
 * An immutable list of notification filters, assembled through Builder. The notification module
 * walks this list in insertion order for each incoming message, so a message that matches several
 * filters reaches each of their listeners.
 */
package com.quatador.mobile.shadowfax.fcm;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which incoming push messages go to which listeners: a list of filters.
 */
public class FCMNotificationListenerConfig {

    private final List<ShadowfaxFCMNotificationFilter> notificationFilters;

    private FCMNotificationListenerConfig(Builder builder) {
        // The builder's list is copied, so filters added to the builder after build() do not reach
        // this config. The unmodifiable wrapper stops callers from changing it.
        notificationFilters = Collections.unmodifiableList(new ArrayList<>(builder.notificationFilters));
    }

    @NonNull
    public List<ShadowfaxFCMNotificationFilter> getNotificationFilters() {
        return notificationFilters;
    }

    public static class Builder {

        private final List<ShadowfaxFCMNotificationFilter> notificationFilters = new ArrayList<>();

        public Builder addNotificationFilter(@NonNull ShadowfaxFCMNotificationFilter filter) {
            notificationFilters.add(filter);
            return this;
        }

        public FCMNotificationListenerConfig build() {
            return new FCMNotificationListenerConfig(this);
        }
    }
}
