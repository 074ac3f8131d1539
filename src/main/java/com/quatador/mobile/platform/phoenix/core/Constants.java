/*
 * Has no members, and its private constructor blocks instantiation.
 */
package com.quatador.mobile.platform.phoenix.core;

public class Constants {
    private Constants() {
        // empty constructor
    }
}
