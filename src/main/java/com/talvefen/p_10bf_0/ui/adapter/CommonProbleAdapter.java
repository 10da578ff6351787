/*
 * Feeds an ExpandableListView from two parallel lists: titleList gives the group rows and descList
 * the child rows under each group, so both must be non-null and of equal length. Group rows show
 * the title with an up or down arrow matching the expanded state. Child rows show one text each
 * and cannot be selected. Views are reused when the list passes a convertView, and each bind looks
 * up its widgets again.
 */
package com.talvefen.p_10bf_0.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvefen.app.R;

import java.util.List;

/**
 * Expandable list of questions (groups) and their answers (children). Group i of titleList pairs
 * with list i of descList.
 */
public class CommonProbleAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> titleList;
    private List<List<String>> descList;

    public CommonProbleAdapter(Context context, List<String> titleList, List<List<String>> descList) {
        this.context = context;
        this.titleList = titleList;
        this.descList = descList;
    }

    @Override
    public int getGroupCount() {
        return titleList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws IndexOutOfBoundsException when descList has fewer entries than titleList.
        return descList.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return titleList.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return descList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions: group g has id g, and child c has id c within its group, so the third
        // answer under any question has id 2.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_header, null);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getGroup(groupPosition));
        ((ImageView) convertView.findViewById(R.id.icon_group))
                .setImageResource(isExpanded ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_cell_text, null);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are read-only text, so child rows take no selection or click.
        return false;
    }
}
