/*
 * Auto-scrolling image carousel on a ViewPager with wrap-around paging. setData puts a copy of the
 * last item in front and a copy of the first at the end, so n items become n+2 pages. When a
 * padding page is selected, onPageSelected jumps without animation to the matching real page, so
 * swiping past either end loops. startMarquee runs a Timer that moves the page every five seconds
 * on the UI thread unless a scroll happened in the last second, and stopMarquee cancels it.
 * initViews must run before setData.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.MarqueeBean;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_marquee)
public class MarqueeView extends RelativeLayout implements ViewPager.OnPageChangeListener{
    @ViewById
    ViewPager marqueeViewPager;
    private MarqueeAdapter marqueeAdapter;
    private ArrayList<MarqueeBean> dataList;
    private Timer marqueeTimer;
    private OnMarqueeClickListener mOnMarqueeClickListener;
    @ViewById
    IndicatorView marqueeIndicator;
    private boolean showIndicator;
    private int indicatorCheckedSrc, indicatorUncheckedSrc;
    private TypedArray typeArray;
    /**
     * Tick counter for the timer thread. Neither startMarquee nor stopMarquee resets it, so a
     * restarted marquee continues from the old count.
     */
    volatile int tickCount = 0;
    boolean stopable = false;
    /**
     * Time of the last pager scroll callback, used to skip timer ticks for one second after it.
     */
    long lastScroolTime = 0;
    int lastPosition = 1;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView);
    }

    @AfterViews
    void initViews() {
        showIndicator = typeArray.getBoolean(R.styleable.MarqueeView_mar_show_indicator, false);
        if (showIndicator) {
            // Missing resources arrive as -1, which setIndicatorRes replaces with the default dot
            // drawables.
            setIndicatorRes(typeArray.getResourceId(R.styleable.MarqueeView_mar_indicator_checked_src, -1), typeArray.getResourceId(R.styleable.MarqueeView_mar_indicator_unchecked_src, -1));
        }
        typeArray.recycle();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // The adapter holds a reference to dataList, not a copy, so setData's edits to dataList
        // are what the pager shows.
        if (marqueeAdapter == null) {
            marqueeAdapter = new MarqueeAdapter(getContext(), dataList);
            // Forwarding through the outer field lets setMarqueeClickListener be called at any
            // time, before or after the views exist.
            marqueeAdapter.setCallback(new OnMarqueeClickListener() {
                @Override
                public void onMarqueeClick(int postion, Object object) {
                    if(mOnMarqueeClickListener!=null){
                        mOnMarqueeClickListener.onMarqueeClick(postion,object);
                    }
                }
            });
        }
        marqueeViewPager.setAdapter(marqueeAdapter);
        marqueeViewPager.setOnPageChangeListener(this);
        marqueeIndicator.initView(dataList.size());
    }

    public void setMarqueeClickListener(OnMarqueeClickListener listener) {
        mOnMarqueeClickListener = listener;
    }

    public void setIndicatorRes(int checkedSrc, int uncheckedSrc) {
        if (checkedSrc == -1 || uncheckedSrc == -1) {
            checkedSrc = R.drawable.page_indicator_focused;
            uncheckedSrc = R.drawable.page_indicator_unfocused;
        }
        showIndicator = true;
        indicatorCheckedSrc = checkedSrc;
        indicatorUncheckedSrc = uncheckedSrc;
    }

    public void setHideIndicator(){
        showIndicator = false;
    }

    public void setData(ArrayList<MarqueeBean> datas) {
        // A null list is ignored and keeps the current pages. Otherwise the view cache is cleared
        // because positions now map to different items.
        if (datas != null) {
            dataList.clear();
            marqueeAdapter.reset();
            if (datas.isEmpty()) {
                marqueeAdapter.notifyDataSetChanged();
                marqueeIndicator.initView(0);
            } else {
                // Example: [A,B,C] becomes [C,A,B,C,A], which is 5 pages, of which getRealCount
                // reports 3.
                dataList.add(0, datas.get(datas.size() - 1));
                dataList.addAll(datas);
                dataList.add(datas.get(0));
                marqueeAdapter.notifyDataSetChanged();
                // Dots appear only when showIndicator is set, either from the attribute or by
                // setIndicatorRes.
                if (showIndicator) {
                    marqueeIndicator.initView(marqueeAdapter.getRealCount());
                } else {
                    marqueeIndicator.initView(0);
                }
            }

        }
    }

    public void startMarquee() {
        // Page 1 is the first real item.
        marqueeViewPager.setCurrentItem(1);
        if (marqueeTimer != null) {
            marqueeTimer.cancel();
            marqueeTimer.purge();
            marqueeTimer=null;
        }
        // Any earlier timer is cancelled first so two timers never tick together; the first tick
        // comes after five seconds.
        marqueeTimer = new Timer();
        marqueeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickCount++;
                // The Timer runs on its own thread, and changePosition is posted to the UI thread.
                changePosition(tickCount);
            }
        }, 5000L, 5000L);
    }

    public void stopMarquee() {

        if (marqueeTimer != null) {
            marqueeTimer.cancel();
            marqueeTimer.purge();
            marqueeTimer=null;
        }
        // Clears the cached page views so they are built again the next time the pager asks for
        // them.
        marqueeAdapter.reset();
    }

    @UiThread
    void changePosition(int pos) {
        // Any scroll in the last 1000 ms, including the pager's own animated moves, skips this
        // tick. The counter still advances, so the target depends on the tick count, not on the
        // current page.
        stopable=System.currentTimeMillis() - lastScroolTime < 1000;
        if(!stopable && marqueeAdapter.getRealCount() > 0) {
            // Maps the counter onto real pages 1..n. Example: n=3 and pos=4 gives 4%3+1=2. An
            // empty list has no page to move to.
            marqueeViewPager.setCurrentItem(pos % marqueeAdapter.getRealCount() + 1);
        }
    }
    public class MarqueeAdapter extends PagerAdapter {
        ArrayList<MarqueeBean> mDatas = new ArrayList<>();
        Context mContext;
        OnMarqueeClickListener mMarqueeClickListener;
        HashMap<Integer, NetworkImageView> mImageViewList;

        public MarqueeAdapter(Context context, ArrayList<MarqueeBean> datalist) {
            mContext = context;
            mDatas = datalist;
            mImageViewList = new HashMap<>();
        }
        public void reset(){
            mImageViewList.clear();
        }
        @Override
        public int getCount() {
            return mDatas.size();
        }
        public void setCallback(OnMarqueeClickListener callback){
            mMarqueeClickListener = callback;
        }
        /**
         * Drops the two padding pages: 5 pages give 3, and an empty list gives 0 rather than -2.
         */
        public int getRealCount(){
            return getCount()==0?0:getCount()-2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // New data makes every shown page stale, so the pager builds them again.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // One view is cached per position and reused, so images are not loaded again.
            // setData and stopMarquee clear the cache.
            if (!mImageViewList.containsKey(position)) {
                NetworkImageView imageView = new NetworkImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setTag(position);
                imageView.setDefaultImageResId(mDatas.get(position).getDefaultImage());
                imageView.setImageUrl(mDatas.get(position).getUrl(),
                        ImageLoaderHelper.getInstance(mContext).getImageLoader());
                mImageViewList.put(position, imageView);
            }
            ImageView v = mImageViewList.get(position);
            // The listener is set again on each instantiation and reports the padded position, so
            // real items are 1..n and the copies are 0 and n+1.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMarqueeClickListener!=null){
                        mMarqueeClickListener.onMarqueeClick(position,mDatas.get(position).getObject());
                    }
                }
            });
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only the container loses the view; the cached copy stays in the map for reuse.
            container.removeView((View) object);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires for every scroll frame, timer-driven ones included, and restarts the one-second
        // window.
        lastScroolTime=System.currentTimeMillis();
    }

    @Override
    public void onPageSelected(int position) {
        int realPosition=position;
        // Example with n=3: page 0 maps to 3 and page 4 maps to 1. Dots are zero-based, so those
        // select dots 2 and 0.
        if(position==0){
            realPosition=marqueeAdapter.getRealCount();
        }else if(position==(marqueeAdapter.getCount()-1)){
            realPosition=1;
        }
        marqueeIndicator.setSelected(realPosition-1);
        // Only padding pages differ from their real page, and the jump is unanimated so no scroll
        // plays.
        if(position!=realPosition){
            marqueeViewPager.setCurrentItem(realPosition,false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public interface OnMarqueeClickListener{
        void onMarqueeClick(int position,Object object);
    }
}
