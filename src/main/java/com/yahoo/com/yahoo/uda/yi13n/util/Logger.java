/*
 * Declares no members, so it holds neither state nor behaviour.
 */
package com.yahoo.com.yahoo.uda.yi13n.util;

public class Logger {
}
