/*
 * Binds a list of Category objects to rows that show a name and a network-loaded icon, and reports
 * row taps to an optional callback by position. The adapter reads the list it was given, so
 * addData and setData change that same list in place. Neither calls notifyDataSetChanged, so the
 * caller must do so before the list redraws. Rows are inflated once and then reused through a
 * ViewHolder kept in the view's tag.
 */
package com.talvefen.p_10bf_0.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.Category;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.volley.toolbox.NetworkImageView;

import java.util.List;

public class CategoryTypeListAdapter extends BaseAdapter
{
	Context mContext;
	/**
	 * Shared with the caller by reference; getCount, getItem and getView read it directly, so it
	 * must not be null.
	 */
	List<Category> mDataList;
	/**
	 * Optional; while it is null, row taps do nothing.
	 */
	DeviceListCallback mDeviceListCallback;
	
	/**
	 * 回调接口
	 * 
	 */
	public interface DeviceListCallback
	{
		void OnItemClickListener(int position);
		
		void OnLongClickListener(int position);
	}
	
	
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param dataList
	 */
	public CategoryTypeListAdapter(Context context, List<Category> dataList)
	{
		mContext = context;
		mDataList = dataList;
	}
	
	/**
	 * Appends in place; a null argument throws from addAll.
	 */
	public void addData(List<Category> dataList)
	{
		mDataList.addAll(dataList);
		
	}
	
	/**
	 * 设置data
	 * 
	 * @param dataList
	 */
	public void setData(List<Category> dataList)
	{
		// Clearing and refilling keeps the same list object. If dataList is that same list,
		// clear empties it first and nothing is added back.
		mDataList.clear();
		mDataList.addAll(dataList);
	}
	
	/**
	 * 设置回调接口
	 * 
	 * @param deviceListCallback
	 */
	public void setCallback(DeviceListCallback deviceListCallback)
	{
		mDeviceListCallback = deviceListCallback;
		
	}
	
	@Override
	public int getCount()
	{
		return mDataList.size();
	}
	
	@Override
	public Category getItem(int position)
	{
		return mDataList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The id is the position, so a row's id shifts when items are inserted ahead of it.
		return position;
	}
	
	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Only a fresh row is inflated and searched for its children; a recycled row reuses the
		// holder from its tag.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_categorytypelist, null);
			viewHolder.deviceItemRootView = (RelativeLayout) convertView
					.findViewById(R.id.deviceItemRootView);
			viewHolder.icon = (NetworkImageView) convertView
					.findViewById(R.id.deviceItemLogo);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.deviceItemLabelTitle);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 每次绑定都重设监听，保证回收复用的视图回调当前位置
		viewHolder.deviceItemRootView
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (mDeviceListCallback != null)
						{
							mDeviceListCallback.OnItemClickListener(position);
							
						}
					}
				});
		
		// Read on every call so a reused view shows the item now at this position.
		final Category item = mDataList.get(position);
		viewHolder.name.setText(item.getName());
		viewHolder.icon.setImageUrl(
				item.getIcon(),
				ImageLoaderHelper.getInstance(mContext).getImageLoader());
		viewHolder.icon.setDefaultImageResId(R.drawable.ic_launcher);
		
		return convertView;
	}
	
	/**
	 * Caches the three child views of one row so findViewById runs once per inflated row.
	 */
	final class ViewHolder
	{
		RelativeLayout deviceItemRootView;
		NetworkImageView icon;
		TextView name;

	}
	
}
