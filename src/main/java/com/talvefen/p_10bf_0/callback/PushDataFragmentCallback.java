/*
 * Callback interface through which one push message is handed over as a raw string.
 */
package com.talvefen.p_10bf_0.callback;

public interface PushDataFragmentCallback {

	public void onPushData(String data);

}
