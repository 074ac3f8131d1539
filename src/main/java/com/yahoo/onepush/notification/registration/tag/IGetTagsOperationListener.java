package com.yahoo.onepush.notification.registration.tag;

import java.util.Set;

/**
 * Registration.getTags calls this synchronously and passes null tags.
 */
public interface IGetTagsOperationListener {
    /**
     * A callback function when get tags operation completes.
     * @param operationContext the operation context includes detail information for the get tags operation.
     * @param tags all tags associated to current registration.
     */
    void onComplete(GetTagsOperationContext operationContext, Set<String> tags);
}
