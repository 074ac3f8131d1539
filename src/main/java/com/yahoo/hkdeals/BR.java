/*
 * Binding ID table holding only the catch-all ID, zero.
 */
package com.yahoo.hkdeals;

public class BR {
  public static final int _all = 0;
}
