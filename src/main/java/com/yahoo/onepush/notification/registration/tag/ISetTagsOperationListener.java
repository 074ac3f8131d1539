package com.yahoo.onepush.notification.registration.tag;

/**
 * Registration.setTags calls this synchronously, only after the tags pass validation.
 */
public interface ISetTagsOperationListener {
    /**
     * A callback function when set tags operation completes.
     * @param operationContext the operation context includes detail information for the set tags operation.
     */
    void onComplete(SetTagsOperationContext operationContext);
}
