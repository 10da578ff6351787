package com.talvefen.p_10bf_0.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talvefen.app.R;

/**
 * Spinner adapter for the Wi-Fi names the phone can see.
 */
public class SSIDArrayAdapter extends ArrayAdapter<String> {

    public SSIDArrayAdapter(Context context, String[] ssids) {
        // Both row layouts have a TextView as root, which ArrayAdapter fills with the SSID.
        super(context, R.layout.ap_item_spinner, ssids);
        setDropDownViewResource(R.layout.item_spinselect);
    }
}
