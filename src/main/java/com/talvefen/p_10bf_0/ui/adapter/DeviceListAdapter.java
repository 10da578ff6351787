/*
 * Shows SmartDevice rows from a list the caller owns, each with a title and an online or offline
 * label whose text and border follow isOnline. Row views are recycled through a ViewHolder kept as
 * the view tag. Each bind sets new click and long-click listeners on the row root, and these
 * report the bound position to the callback set with setCallback. While no callback is set, clicks
 * are ignored.
 */
package com.talvefen.p_10bf_0.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.sdk.bean.SmartDevice;

import java.util.List;

/**
 * Device rows showing title and online state; clicks and long clicks are reported by position
 * through DeviceListCallback.
 */
public class DeviceListAdapter extends BaseAdapter {
    Context mContext;
    List<SmartDevice> mDeviceList;
    /**
     * May be null. Each listener checks it at click time, so setCallback can come before or after
     * the rows are drawn.
     */
    DeviceListCallback mDeviceListCallback;

    /**
     * 回调接口
     */
    public interface DeviceListCallback {
        void OnSwitchChanged(int position, boolean powerState);

        void OnLongClickListener(int position);

        void OnItemClickListener(int position);
    }

    public DeviceListAdapter(Context context, List<SmartDevice> deviceList) {
        mContext = context;
        // The caller's list is kept, so the caller changes it and calls notifyDataSetChanged.
        mDeviceList = deviceList;
    }

    public void setCallback(DeviceListCallback deviceListCallback) {
        mDeviceListCallback = deviceListCallback;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public SmartDevice getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_deivcelist, null);
            holder = new ViewHolder();
            holder.deviceItemRootView = convertView.findViewById(R.id.deviceItemRootView);
            holder.title = (TextView) convertView.findViewById(R.id.deviceItemLabelTitle);
            holder.status = (TextView) convertView.findViewById(R.id.deviceItemStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position indexes the caller's list directly, so changes to that list need
        // notifyDataSetChanged before rows are bound again.
        SmartDevice device = mDeviceList.get(position);
        holder.title.setText(device.getTitle());
        boolean online = device.isOnline();
        holder.status.setText(online ? R.string.online : R.string.offline);
        holder.status.setBackgroundResource(online ? R.drawable.text_view_border : R.drawable.text_view_border_offline);

        // 每次绑定都重设监听，保证复用的视图回调当前位置
        holder.deviceItemRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceListCallback != null) {
                    mDeviceListCallback.OnItemClickListener(position);
                }
            }
        });
        holder.deviceItemRootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mDeviceListCallback != null) {
                    mDeviceListCallback.OnLongClickListener(position);
                }
                // Returning true consumes the long press, so the row does not also report a plain
                // click for it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Holds the three views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    final class ViewHolder {
        View deviceItemRootView;
        TextView title;
        TextView status;
    }
}
