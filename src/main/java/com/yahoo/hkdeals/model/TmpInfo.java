/*
 * Plain holder for four cookie and crumb strings, each null until set.
 */
package com.yahoo.hkdeals.model;

/**
 * Temproary model for user
 */
public class TmpInfo {
    public String tCookie;
    public String yCookie;
    public String cookie;
    public String crumb;

    public TmpInfo() {
    }


}
