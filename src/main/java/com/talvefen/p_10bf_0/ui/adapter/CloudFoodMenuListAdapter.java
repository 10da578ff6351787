/*
 * Shows CloudFoodMenu items as rows with a URL-loaded image, a short title, a fixed device label,
 * a favorite count and a checkbox, and passes the tapped item to an optional listener. getItem,
 * getData and getView check for positions at or past the end, but not for negative positions. Rows
 * are reused through a Holder kept in the view's tag. Every bound field is set again on each call,
 * so a recycled row keeps nothing from its earlier item.
 */
package com.talvefen.p_10bf_0.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.CloudFoodMenu;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.volley.toolbox.NetworkImageView;

import java.util.List;

public class CloudFoodMenuListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Held by reference, not copied, so the caller's changes show on the next redraw after
     * notifyDataSetChanged.
     */
    List<CloudFoodMenu> mFoodList;

    public interface OnCloudFoodMenuClickListener {
        void onClickCloudDoodMenu(CloudFoodMenu device);
    }

    /**
     * Optional; while it is null, row taps do nothing.
     */
    OnCloudFoodMenuClickListener mOnCloudFoodMenuClickListener;
    Handler mPostDelayHandler;

    public CloudFoodMenuListAdapter(Context context, List<CloudFoodMenu> foodList) {
        super();

        mContext = context;
        mFoodList = foodList;

        mPostDelayHandler = new Handler();
    }

    public void setCallback(OnCloudFoodMenuClickListener listener) {
        mOnCloudFoodMenuClickListener = listener;
    }

    @Override
    public int getCount() {
        return mFoodList.size();
    }

    @Override
    public CloudFoodMenu getItem(int position) {
        // Returns null instead of throwing once position reaches the size; for example, position 5
        // on a 5-item list gives null.
        return position >= getCount() ? null : mFoodList.get(position);
    }

    public CloudFoodMenu getData(int position) {
        // getItem makes the same bound check, so this always returns what getItem(position)
        // returns.
        return position >= getCount() ? null : getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a position past the end nothing is bound, and convertView is returned as it was
        // passed in.
        if (position < getCount()) {

            // Final so the click listener below captures this row's item.
            final CloudFoodMenu food = mFoodList.get(position);

            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cloudfoodmenulist, null);

                holder = new Holder();
                holder.cloudfoodImage = (NetworkImageView) convertView.findViewById(R.id.cloudfoodImage);
                holder.cloudfoodTitle = (TextView) convertView.findViewById(R.id.cloudfoodTitle);
                holder.cloudfoodDevice = (TextView) convertView.findViewById(R.id.cloudfoodDevice);
                holder.cloudfoodXihuanCount = (TextView) convertView.findViewById(R.id.cloudfoodXihuanCount);
                holder.cloudfoodXihuan = (CheckBox) convertView.findViewById(R.id.cloudfoodXihuan);


                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            //从网络加载图片
            holder.cloudfoodImage.setDefaultImageResId(R.drawable.ic_launcher);
            holder.cloudfoodImage.setImageUrl(food.getImg_url(), ImageLoaderHelper.getInstance(mContext).getImageLoader());

            holder.cloudfoodTitle.setText(food.getFood_menu_name_simple());
            holder.cloudfoodDevice.setText(R.string.cloud_dianfanbao);
            holder.cloudfoodXihuanCount.setText(String.valueOf(food.getFavorite()));
            // The box is checked only when isFavorite is exactly 1; a value of 0 or 2 leaves it
            // unchecked.
            holder.cloudfoodXihuan.setChecked(food.getIsFavorite() == 1);

            // A new listener is set on every bind, so a recycled row reports the item it now shows
            // and not the one it was created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCloudFoodMenuClickListener != null) {
                        mOnCloudFoodMenuClickListener.onClickCloudDoodMenu(food);
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * Holds the five child views, which are looked up once per inflated row.
     */
    class Holder {
        NetworkImageView cloudfoodImage;//美食图片
        TextView cloudfoodTitle;//美食标题
        TextView cloudfoodDevice;//电饭煲
        TextView cloudfoodXihuanCount;//喜欢次数
        CheckBox cloudfoodXihuan;//喜欢
    }

}
