// Stand-in for the vendor SDK's TalvefenConnectDevice: what the app tells smart config about the device maker.
package com.talvefen.sdk.device;

public interface TalvefenConnectDevice {

    String getCompanyId();
}
