/*
 * Puts one header across the full width of a GridView by wrapping the adapter. The first mColumns
 * positions form the header row: position 0 holds the header container and the rest are invisible
 * fillers. Each later position maps to the wrapped adapter's position minus mColumns.
 * addHeaderView must come before setAdapter, or the adapter is used unwrapped. onMeasure keeps
 * mColumns equal to the measured column count and refreshes the wrapper when it changes, and data
 * changes in the wrapped adapter are passed on.
 */
package com.talvefen.p_10bf_0.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with one header view shown as a full-width first row. The header is set with
 * addHeaderView before setAdapter; the adapter is then wrapped so that the first row holds the
 * header and empty cells of the same height.
 */
public class HeaderGridView extends GridView {

    private FrameLayout mHeaderContainer;
    private HeaderAdapter mHeaderAdapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        // 宽度取整个表格的宽度，而不是一列的宽度
        mHeaderContainer = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Forced to the grid's inner width, so the header spans all columns even though
                // the grid measures it as one cell.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        mHeaderContainer.addView(v);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mHeaderAdapter = mHeaderContainer == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter == null ? adapter : mHeaderAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the header row needs as many cells as there are columns, known only after measuring
        if (mHeaderAdapter != null && mHeaderAdapter.mColumns != Math.max(1, getNumColumns())) {
            mHeaderAdapter.mColumns = Math.max(1, getNumColumns());
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        final ListAdapter mAdapter;
        int mColumns = 1;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Passes data changes of the wrapped adapter on to the grid through this wrapper.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // With 3 columns and 10 items the count is 13, and position 5 shows item 2.
            return mColumns + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < mColumns ? null : mAdapter.getItem(position - mColumns);
        }

        @Override
        public long getItemId(int position) {
            return position < mColumns ? -1 : mAdapter.getItemId(position - mColumns);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        // header row cells are never recycled
        @Override
        public int getItemViewType(int position) {
            return position < mColumns ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - mColumns);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header row cells cannot be clicked or selected.
            return position >= mColumns && mAdapter.isEnabled(position - mColumns);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // The same container is returned every time, whatever convertView holds.
                return mHeaderContainer;
            }
            if (position < mColumns) {
                // empty cell beside the header, as high as the header so the next row starts below it
                View filler = new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), mHeaderContainer.getMeasuredHeight());
                    }
                };
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            return mAdapter.getView(position - mColumns, convertView, parent);
        }
    }
}
