package com.yahoo.onepush.notification.registration.tag;

/**
 * Registration.unsetTags calls this synchronously, only after the tags pass validation.
 */
public interface IUnsetTagsOperationListener {
    /**
     * A callback function when unset tags operation completes.
     * @param operationContext the operation context includes detail information for the unset tags operation.
     */
    void onComplete(UnsetTagsOperationContext operationContext);
}
