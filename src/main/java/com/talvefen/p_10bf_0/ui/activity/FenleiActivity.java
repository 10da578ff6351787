/*
 * Shows a grid of categories built from two parallel resource arrays, plus three fixed category
 * labels. Tapping a label or a grid item opens TesecaiActivity with the chosen title and a content
 * string formatted from that title. initNecessaryData fills the list and then binds the adapter to
 * the grid.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.FenleiBean;
import com.talvefen.p_10bf_0.ui.adapter.FenleiListAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fenlei)
public class FenleiActivity extends BaseActivity {
    FenleiListAdapter mFenleiListAdapter;

    @ViewById
    TextView type_dianyaliguo;

    @ViewById
    TextView type_dianfanbao;

    @ViewById
    TextView type_kongqizhaguo;

    @ViewById
    GridView fenleiList;

    ArrayList<FenleiBean> mData;

    @Override
    protected void initNecessaryData() {
        setBackTitle(R.string.cloud_fenlei);
        // The list and adapter are created only when null, so the adapter always wraps the same
        // list that initFenleiData fills.
        if (mData == null) {
            mData = new ArrayList<FenleiBean>();
        }

        initFenleiData();

        if (mFenleiListAdapter == null) {
            mFenleiListAdapter = new FenleiListAdapter(this, mData);
        }
        fenleiList.setAdapter(mFenleiListAdapter);
    }

    void initFenleiData() {
        // Titles and images are paired by index, and the loop length comes from the titles array.
        // getResourceId yields its default 0 when an entry holds no resource id.
        String[] fenleiTitle = getResources().getStringArray(R.array.fenlei_titles);
        TypedArray fenleiImage = getResources().obtainTypedArray(R.array.fenlei_images);
        for (int i = 0; i < fenleiTitle.length; i++) {
            mData.add(new FenleiBean(fenleiTitle[i], fenleiImage.getResourceId(i, 0)));
        }
        // Returns the TypedArray to the system; it must not be read after this call.
        fenleiImage.recycle();
    }

    @Click({R.id.type_dianyaliguo, R.id.type_dianfanbao, R.id.type_kongqizhaguo})
    void typeClicked(View view) {
        // Stays empty if the clicked id matches no case, and the content is then formatted with an
        // empty title.
        String title = "";
        switch (view.getId()) {
            case R.id.type_dianyaliguo:
                title = getString(R.string.device_dianyaliguo);
                break;
            case R.id.type_dianfanbao:
                title = getString(R.string.device_dianfanbao);
                break;
            case R.id.type_kongqizhaguo:
                title = getString(R.string.device_kongqizhaguo);
                break;
        }
        // content_common is a format string that takes the category title as its argument, the
        // same way itemClick builds it for grid items.
        String content = getString(R.string.content_common, title);
        TesecaiActivity_.intent(this).title(title).content(content).start();
    }

    @ItemClick(R.id.fenleiList)
    void itemClick(FenleiBean bean) {
        String content = getString(R.string.content_common, bean.getTitle());
        TesecaiActivity_.intent(this).title(bean.getTitle()).content(content).start();
    }
}
