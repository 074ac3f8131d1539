/*
 * Callback interface that receives the result context when unsetting custom attributes completes.
 */
package com.yahoo.onepush.notification.attribute;

public interface IUnsetCustomAttributesOperationListener {
    void onComplete(UnsetCustomAttributesOperationContext context);
}
