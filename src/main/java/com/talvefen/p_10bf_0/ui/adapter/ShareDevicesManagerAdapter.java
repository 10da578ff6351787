/*
 * Lists ShareDeviceInfo entries as rows that show a user id and a cancel-authorization button. The
 * button passes that row's device id and user id to an optional listener. setDate swaps in a new
 * list and calls notifyDataSetChanged itself, so the list redraws at once. A null list counts as
 * zero rows. Rows reuse a ViewHolder stored in the view tag.
 */
package com.talvefen.p_10bf_0.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.ShareDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareDevicesManagerAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setDate.
     */
    private List<ShareDeviceInfo> shareDeviceInfos = new ArrayList<>();
    private OnClickListening onClickListening;
    private Context context;

    public ShareDevicesManagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference, so later changes the caller makes show on the next redraw.
     */
    public void setDate(List<ShareDeviceInfo> shareDeviceInfos) {
        this.shareDeviceInfos = shareDeviceInfos;
        notifyDataSetChanged();
    }

    public void setOnClickListening(OnClickListening onClickListening) {
        this.onClickListening = onClickListening;
    }

    @Override
    public int getCount() {
        // A null list yields 0 rows, so getView is not asked for any position.
        return shareDeviceInfos == null ? 0 : shareDeviceInfos.size();
    }

    @Override
    public ShareDeviceInfo getItem(int position) {
        return shareDeviceInfos == null ? null : shareDeviceInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShareDeviceInfo shareDeviceInfo = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_list, null);

            viewHolder.tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
            viewHolder.btCancelAuthorization = (Button) convertView.findViewById(R.id.bt_cancel_authorization);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The account line shows the user id; it is set only when that id is non-empty.
        if (!TextUtils.isEmpty(shareDeviceInfo.getUser_id())) {
            viewHolder.tvAccount.setText(shareDeviceInfo.getUser_id());
        }
        // Set on every bind so the button acts on the entry this recycled row now shows.
        viewHolder.btCancelAuthorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListening != null) {
                    onClickListening.cancelAuthorization(shareDeviceInfo.getDevice_id(), shareDeviceInfo.getUser_id());
                }
            }
        });

        return convertView;
    }

    public interface OnClickListening {
        void cancelAuthorization(String deviceId, String userId);
    }

    /**
     * Caches the account text and the cancel button of one inflated row.
     */
    protected class ViewHolder {

        TextView tvAccount;//账号
        Button btCancelAuthorization;//取消授权

    }
}
