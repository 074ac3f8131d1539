/*
 * Declares a field annotation kept at runtime, with an optional name element readable through
 * reflection.
 */
package com.yahoo.hkdeals.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface I13nParams {
    String name() default "";
}
