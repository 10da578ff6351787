/*
 * Drives an expandable list in which each group is a MyShareDevice header and its children are
 * that device's shared users. Each user row has a button that sends the device id and user id to
 * an optional listener. Two parallel lists back it: titleList holds the groups, and
 * shareDeviceInfos holds, at the same index, that group's users. Both setters must therefore get
 * lists of matching length and order. The setters only replace references, so the caller must call
 * notifyDataSetChanged. Headers and user rows share one ViewHolder class but fill different
 * fields.
 */
package com.talvefen.p_10bf_0.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.MyShareDevice;

import java.util.ArrayList;
import java.util.List;

public class MyShareAdapter extends BaseExpandableListAdapter {

    /**
     * Starts empty so the group count is zero before setTitleList runs.
     */
    private List<MyShareDevice> titleList = new ArrayList<>();
    /**
     * Index i holds the users of titleList index i; a shorter list makes getChildrenCount throw
     * for the missing groups.
     */
    private List<List<MyShareDevice.UserListBean>> shareDeviceInfos = new ArrayList<>();
    private Context context;
    private OnClickListening onClickListening;
    public void setTitleList(List<MyShareDevice> titleList) {
        this.titleList = titleList;
    }
    public void setShareDeviceInfos(List<List<MyShareDevice.UserListBean>> shareDeviceInfos) {
        this.shareDeviceInfos = shareDeviceInfos;
    }

    public MyShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return titleList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null inner list throws here, so each group needs at least an empty list.
        return shareDeviceInfos.get(groupPosition).size();
    }

    @Override
    public MyShareDevice getGroup(int groupPosition) {
        return titleList.get(groupPosition);
    }

    @Override
    public MyShareDevice.UserListBean getChild(int groupPosition, int childPosition) {
        return shareDeviceInfos.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the group position.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder headerHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_header, null);
            headerHolder = new ViewHolder();
            headerHolder.textView = (TextView) convertView.findViewById(R.id.title);
            headerHolder.icon_group = (ImageView) convertView.findViewById(R.id.icon_group);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (ViewHolder) convertView.getTag();
        }
        headerHolder.textView.setText(titleList.get(groupPosition).getDevice_title());
        // Both branches set an image, so a recycled header never keeps the arrow of its earlier
        // state.
        if (isExpanded) {
            headerHolder.icon_group.setImageResource(R.drawable.icon_arrow_up);
        } else {
            headerHolder.icon_group.setImageResource(R.drawable.icon_arrow_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        // Both are read before the listener is built so that it captures this row's device and
        // user.
        final MyShareDevice.UserListBean shareDeviceInfo = getChild(groupPosition, childPosition);
        final MyShareDevice myShareDevice = getGroup(groupPosition);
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

        // An empty nickname clears the text, so a recycled row does not keep the previous user's
        // name.
        if (!TextUtils.isEmpty(shareDeviceInfo.getUser_nickname())) {
            // A recycled row is cleared when the nickname is empty, so it never shows the previous
            // user's name.
            viewHolder.tvAccount.setText(shareDeviceInfo.getUser_nickname());
        } else {
            viewHolder.tvAccount.setText("");
        }
        // Rebound on every call so a recycled row cancels the user it now shows.
        viewHolder.btCancelAuthorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListening != null) {
                    onClickListening.cancelAuthorization(myShareDevice.getDevice_id(), shareDeviceInfo.getUser_id());
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnClickListening(OnClickListening onClickListening) {
        this.onClickListening = onClickListening;
    }

    public interface OnClickListening {
        void cancelAuthorization(String deviceId, String userId);
    }

    /**
     * A header instance fills only textView and icon_group, and a child instance fills only
     * tvAccount and btCancelAuthorization, matching the layout each was made for.
     */
    class ViewHolder {
        TextView textView;
        ImageView icon_group;
        TextView tvAccount;//账号
        Button btCancelAuthorization;//取消授权
    }
}
