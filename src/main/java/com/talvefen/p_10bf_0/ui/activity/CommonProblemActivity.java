/*
 * Builds the help screen as an expandable list. The four question strings become the group headers
 * and each answer string becomes the only child of its group. Both lists are filled in the same
 * order, so index i of titleList pairs with index i of descList inside CommonProbleAdapter.
 */
package com.talvefen.p_10bf_0.ui.activity;

import android.widget.ExpandableListView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.ui.adapter.CommonProbleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_common_problem)
public class CommonProblemActivity extends BaseActivity {

    @ViewById(R.id.list)
    ExpandableListView listView;

    @Override
    protected void initNecessaryData() {
        setBackTitle(getString(R.string.menu_item_help_text));
        List<String> titleList = new ArrayList<>();
        List<List<String>> descList = new ArrayList<>();
        titleList.add(getResources().getString(R.string.q1));
        titleList.add(getResources().getString(R.string.q2));
        titleList.add(getResources().getString(R.string.q3));
        titleList.add(getResources().getString(R.string.q4));
        // Arrays.asList gives a fixed-size list with one element, so each question expands to
        // exactly one answer row.
        descList.add(Arrays.asList(getResources().getString(R.string.q1_answer)));
        descList.add(Arrays.asList(getResources().getString(R.string.q2_answer)));
        descList.add(Arrays.asList(getResources().getString(R.string.q3_answer)));
        descList.add(Arrays.asList(getResources().getString(R.string.q4_answer)));
        listView.setAdapter(new CommonProbleAdapter(context, titleList,
                descList));
    }
}
