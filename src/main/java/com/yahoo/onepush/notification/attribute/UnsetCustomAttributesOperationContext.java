/*
 * Carries the outcome of an unset-attributes operation. The error goes to the base context, and
 * the key set is kept and returned as the same reference, with no copy.
 */
package com.yahoo.onepush.notification.attribute;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

import java.util.Set;

public class UnsetCustomAttributesOperationContext extends OperationContext {
    private Set<String> attributeKeys;

    public UnsetCustomAttributesOperationContext(OperationError error, Set<String> attributeKeys) {
        super(error);
        this.attributeKeys = attributeKeys;
    }

    public Set<String> getAttributeKeys() {
        return this.attributeKeys;
    }
}
