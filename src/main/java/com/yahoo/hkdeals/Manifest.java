/*
 * Permission-name constants, holding one custom permission string.
 */
package com.yahoo.hkdeals;

public final class Manifest {
  public static final class permission {
    public static final String YAHOO_INTER_APP = "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP";
  }
}
