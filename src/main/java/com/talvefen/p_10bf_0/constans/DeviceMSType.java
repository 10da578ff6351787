/*
 * Three type codes stored as strings "0", "1" and "2", so compare them with equals.
 */
package com.talvefen.p_10bf_0.constans;

public class DeviceMSType {

	public static final String MASTER = "0";
	public static final String SLAVE = "1";
	public static final String VR = "2";
}
