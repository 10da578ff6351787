/*
 * Holds one string prefix constant whose value ends in an underscore.
 */
package com.talvefen.p_10bf_0.constans;

public class DeviceAP {

	public static final String DEVICE_AP_CLIENT_APP = "TALVEFEN_";
}
