// Stand-in for the vendor SDK's image upload callback.
package com.talvefen.sdk.interfaces;

public interface UploadImageCallback {
    void onSuccess();

    void onFail(String msg);
}
