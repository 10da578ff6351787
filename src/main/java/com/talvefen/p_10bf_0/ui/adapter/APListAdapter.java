/*
 * Lists Wi-Fi scan results, showing each entry's SSID in an item_wifiaplist row. Count, items and
 * rows all read the list passed in, so that list must be non-null. Rows are recycled, with the
 * row's TextView stored as the view tag so later binds skip findViewById.
 */
package com.talvefen.p_10bf_0.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvefen.app.R;

import java.util.List;

/**
 * Rows of the device access points found by a Wi-Fi scan, one SSID per row.
 */
public class APListAdapter extends BaseAdapter {
    Context mContext;
    List<ScanResult> mAPList;

    public APListAdapter(Context context, List<ScanResult> apList) {
        mContext = context;
        // The caller's list is kept; the caller refills it and calls notifyDataSetChanged.
        mAPList = apList;
    }

    @Override
    public int getCount() {
        return mAPList.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return mAPList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id refers to a different access point once the list is
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView ssid;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wifiaplist, null);
            ssid = (TextView) convertView.findViewById(R.id.ap_ssid);
            convertView.setTag(ssid);
        } else {
            ssid = (TextView) convertView.getTag();
        }
        ssid.setText(mAPList.get(position).SSID);
        return convertView;
    }
}
