/*
 * Previews a share item and sends it through the system chooser. setShareInfo stores the title,
 * text and URL and fills the preview row. A tap on that row builds a text/plain ACTION_SEND from
 * the stored values. Either button closes the dialog first, and setShareInfo has to run before the
 * tap so the message has its values.
 */
package com.talvefen.p_10bf_0.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.sdk.cache.image.ImageLoaderHelper;
import com.talvefen.sdk.volley.toolbox.NetworkImageView;

/**
 * Shows what will be shared (thumbnail, title, text and link) and hands it to the system share
 * sheet.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private String mTitle, mText, mUrl;

    public ShareDialog(Context context) {
        super(context, R.style.MenuDialogTheme);
        setContentView(R.layout.dialog_cotent_share);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.ll_share_view).setOnClickListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
    }

    /**
     * The window has no title bar, so the title is shown in the layout.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.title_tv)).setText(title);
    }

    public void setShareInfo(String title, String text, String url, String thumb) {
        mTitle = title;
        mText = text;
        mUrl = url;
        ((TextView) findViewById(R.id.tv_item)).setText(title + "\n" + url);
        NetworkImageView thumbView = (NetworkImageView) findViewById(R.id.iv_item);
        thumbView.setDefaultImageResId(R.drawable.ic_launcher);
        // The launcher icon is shown while the thumbnail loads.
        thumbView.setImageUrl(thumb, ImageLoaderHelper.getInstance(getContext()).getImageLoader());
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.ll_share_view) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
            // The body joins title, text and link with newlines, so the link sits on its own last
            // line.
            send.putExtra(Intent.EXTRA_TEXT, mTitle + "\n" + mText + "\n" + mUrl);
            Intent chooser = Intent.createChooser(send, getContext().getString(R.string.share));
            // Needed because the dialog's context need not be an Activity, and starting an
            // activity from a non-Activity context requires a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(chooser);
        }
    }
}
