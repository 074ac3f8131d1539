/*
 * Carries the outcome of a set-attributes operation. The error goes to the base context, and the
 * attribute map is kept and returned as the same reference, with no copy.
 */
package com.yahoo.onepush.notification.attribute;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

import java.util.Map;

public class SetCustomAttributesOperationContext extends OperationContext {
    private Map<String, String> attributes;

    public SetCustomAttributesOperationContext(OperationError error, Map<String, String> attributes) {
        super(error);
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }
}
