/*
 * Callback pair reporting a smart-link attempt's outcome: success with a data string, or failure.
 */
package com.talvefen.p_10bf_0.interfaces;

public interface SmartLinkCallback {
    public void onSmartLinkSuccess(String data);

    public void onSmartLinkFail();
}
