/*
 * Holds a single mutable count, which starts at zero.
 */
package com.yahoo.hkdeals.notification

class NotificationCountEvent() {
    var count = 0
}
