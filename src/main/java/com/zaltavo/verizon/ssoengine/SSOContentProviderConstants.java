package com.zaltavo.verizon.ssoengine;

/**
 * Where a client finds the SSO engine's identity provider: the device features that mark a device
 * able to carry the carrier's LTE identity, the content provider authorities the engine answers
 * under, and the packages of the engine whose provider is trusted.
 */
public class SSOContentProviderConstants {

	/**
	 * System features (PackageManager.hasSystemFeature) of a device on the carrier's LTE network.
	 */
	public static final String[] LTE_FEATURES = {"com.zaltavo.hardware.telephony.lte"};

	/**
	 * Authorities of the engine's identity provider, in the order they are tried.
	 */
	public static final String[] AUTHORITIES = {"com.zaltavo.verizon.ssoengine"};

	/**
	 * Packages of the engine itself, the only ones whose provider is read by default.
	 */
	public static final String[] OFFICIAL_PACKAGES = {"com.zaltavo.verizon.ssoengine"};
}
