/*
 * Shows FenleiBean items as rows that hold a drawable image and a title. Each row keeps a Holder
 * in its tag, so a reused row skips the view lookups. The list is held by reference and read on
 * every call. No click handling is attached.
 */
package com.talvefen.p_10bf_0.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.FenleiBean;

import java.util.List;

public class FenleiListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Shared with the caller, not copied; the caller's changes appear once the adapter is
     * notified.
     */
    List<FenleiBean> mList;

    Handler mPostDelayHandler;

    public FenleiListAdapter(Context context, List<FenleiBean> fenleiList) {
        super();

        mContext = context;
        mList = fenleiList;

        mPostDelayHandler = new Handler();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FenleiBean getItem(int position) {
        // Returns null rather than throwing once position reaches the size.
        return position >= getCount() ? null : mList.get(position);
    }

    public FenleiBean getData(int position) {
        // getItem already makes this check, so the result always matches getItem.
        return position >= getCount() ? null : getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Past the end nothing is bound, and convertView is returned as passed.
        if (position < getCount()) {

            final FenleiBean bean = mList.get(position);

            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fenleilist, null);

                holder = new Holder();
                holder.fenlei_name = (TextView) convertView.findViewById(R.id.fenlei_name);
                holder.fenlei_image = (ImageView) convertView.findViewById(R.id.fenlei_image);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // getImage must yield a drawable resource id, because it goes to setImageResource.
            holder.fenlei_image.setImageResource(bean.getImage());
            holder.fenlei_name.setText(bean.getTitle());

        }
        return convertView;
    }

    /**
     * Caches the title and image views of one inflated row.
     */
    class Holder {
        TextView fenlei_name;
        ImageView fenlei_image;
    }

}
