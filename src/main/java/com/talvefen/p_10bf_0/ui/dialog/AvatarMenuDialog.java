/*
 * Builds a menu dialog pinned to the bottom of the screen, with one row per avatar_to_arrays
 * entry, then a cancel row, separated and padded by blank spacer views. createItemNormal inflates
 * each row and tags it with a SettingHolder that carries its key. The same holder is stored in
 * mItemMap under that key. A click on any row is passed unchanged to the listener given to the
 * constructor, which can read the key from the view's tag; the dialog never dismisses itself on a
 * click.
 */
package com.talvefen.p_10bf_0.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvefen.app.R;

public class AvatarMenuDialog extends Dialog implements View.OnClickListener {


    /**
     * Row keys: the string array's entries get KEY_TAKE_PHOTO and KEY_GALLERY in that order, and
     * the cancel row gets KEY_CANCEL.
     */
    public static final int KEY_CANCEL = 0;
    public static final int KEY_TAKE_PHOTO = 1;
    public static final int KEY_GALLERY = 2;


    private static final int TOP = 0;
    private static final int MIDDLE = 1;
    private static final int BOTTOM = 2;
    private static final int SINGLE = 3;


    private final Context mContext;
    private LayoutInflater mInflate;


    private View.OnClickListener mListener;


    /**
     * Row holders by key; a second row with the same key replaces the earlier entry, so
     * getSettingHolder returns the last one created.
     */
    private SparseArray<SettingHolder> mItemMap;

    /**
     * 头像menu的key
     */
    private int[] avatarItemKeys = new int[]{KEY_TAKE_PHOTO, KEY_GALLERY};
    /**
     * 头像menu的背景位置
     */
    private int[] avatarItemPositions = new int[]{SINGLE, SINGLE, SINGLE, SINGLE};


    public AvatarMenuDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.MenuDialogTheme);
        // init runs before mContext and mListener are assigned, so it may use only its parameter.
        init(context);
        mContext = context;
        mListener = listener;

    }


    private void init(Context context) {
        // Bottom gravity, full width and content height make the menu open as a sheet along the
        // bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mInflate = LayoutInflater.from(context);
        mItemMap = new SparseArray<SettingHolder>();
        LinearLayout root = (LinearLayout) mInflate.inflate(R.layout.avatar_menu_dialog_root, null);
        root.setBackgroundResource(R.color.transparent);

        // avatar menu:
        String[] avatarItems = context.getResources().getStringArray(R.array.avatar_to_arrays);
        // Loops over the string array, so avatar_to_arrays must have at most two entries (the
        // length of avatarItemKeys) or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < avatarItems.length; i++) {
            root.addView(createItemNormal(avatarItems[i], avatarItemKeys[i], avatarItemPositions[i]));
        }

        LinearLayout spacer = new LinearLayout(context);
        View v = new View(context);
        v.setBackgroundResource(R.color.transparent);
        // A 5 dp transparent gap between the option rows and the cancel row; at density 2.0 dip2px
        // gives (int)(5 * 2.0 + 0.5) = 10 px.
        spacer.addView(v, LayoutParams.MATCH_PARENT, dip2px(context, 5));
        root.addView(spacer);

        // cancel
        root.addView(createItemNormal(context.getString(android.R.string.cancel), KEY_CANCEL, SINGLE));

        spacer = new LinearLayout(context);
        v = new View(context);
        // A 20 dp strip below the cancel row keeps it off the screen edge; at density 1.5 that is
        // (int)(20 * 1.5 + 0.5) = 30 px.
        spacer.addView(v, LayoutParams.MATCH_PARENT, dip2px(context, 20));
        root.addView(spacer);

        this.setContentView(root);

    }

    private int dip2px(Context context, int dipValue) {
        float reSize = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the truncating cast rounds half up, so 7.5 becomes 8 rather than 7.
        return (int) ((dipValue) * reSize + 0.5);
    }


    public View createItemNormal(CharSequence text, final int key, int position) {
        View view = mInflate.inflate(R.layout.avatar_menu_dialog_item, null);
        SettingHolder holder = new SettingHolder();
        holder.mKey = key;
        holder.mContentView = ((TextView) view.findViewById(R.id.menu_dialog_item_content));
        holder.mContentView.setText(text);

        view.setTag(holder);
        view.setOnClickListener(this);
        // The holder is both the view's tag and the map entry, so the listener and
        // getSettingHolder see the same object.
        mItemMap.put(key, holder);
        return view;
    }


    public SettingHolder getSettingHolder(int key) {
        // Returns null for a key that no row was created with.
        return mItemMap.get(key);
    }


    @Override
    public void onClick(View v) {
        // With a null listener, clicks on rows do nothing.
        if (mListener != null)
            mListener.onClick(v);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }


    public class SettingHolder {
        public int mKey;
        public TextView mContentView;
    }

}
