/*
 * Holds a single action string constant and no behaviour.
 */
package com.zaltavo.verizon.ssoengine;

public class SSOClientIntentAction {

	public static final String ESTABLISH_TOKEN = "com.zaltavo.verizon.ssoengine.ESTABLISH_TOKEN";
	

}
