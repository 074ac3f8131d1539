/*
 * Dumps a class's public static state as text through reflection, for report sections such as
 * build constants; each readable member gives one line, and a member that cannot be read is left
 * out instead of failing the whole dump.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * "NAME=value" lines read by reflection from a class's public static constants or getters.
 */
public final class ReflectionCollector {

    public static String collectConstants(Class<?> type) {
        return collectConstants(type, null);
    }

    /**
     * With a prefix, each name is written as "prefix.NAME".
     */
    public static String collectConstants(Class<?> type, String prefix) {
        StringBuilder result = new StringBuilder();
        // getFields lists public fields, inherited ones included; instance fields are skipped
        // because reading them needs an object.
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // A null receiver is allowed because the field is static.
                Object value = field.get(null);
                if (prefix != null) {
                    result.append(prefix).append('.');
                }
                // Object arrays are printed element by element, since their own toString shows
                // only a type and hash; arrays of primitives do not match Object[] and are
                // appended with their default toString.
                result.append(field.getName()).append('=')
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append('\n');
            } catch (IllegalAccessException e) {
                // skipped
            }
        }
        return result.toString();
    }

    /**
     * The values of the class's public static getters without parameters, as "name=value".
     */
    public static String collectStaticGetters(Class<?> type) {
        StringBuilder result = new StringBuilder();
        for (Method method : type.getMethods()) {
            // Only static, parameterless methods whose name starts with "get" and that return a
            // value are called, so none needs an instance or an argument.
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0
                    && method.getName().startsWith("get") && method.getReturnType() != void.class) {
                try {
                    // invoke(null) runs the static getter; a getter that throws, wrapped or not,
                    // is left out of the result.
                    result.append(method.getName()).append('=').append(method.invoke(null)).append('\n');
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // skipped
                }
            }
        }
        return result.toString();
    }

    private ReflectionCollector() {
    }
}
