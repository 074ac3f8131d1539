/*
 * Callback interface that receives the result context when setting custom attributes completes.
 */
package com.yahoo.onepush.notification.attribute;

public interface ISetCustomAttributesOperationListener {
    void onComplete(SetCustomAttributesOperationContext context);
}
