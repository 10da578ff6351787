// Stand-in for the vendor SDK's login callback.
package com.talvefen.sdk.interfaces;

public interface LoginCallback {
    void onSuccess(String openId, String digst, String token);

    /** error: the server's whole answer (read its code with JsonUtil.getResultCode). */
    void onFail(String error);
}
