// Stand-in for the vendor SDK's ToolAPIHelper: feedback to the maker.
package com.talvefen.sdk.api.v2.base;

import android.content.Context;

public class ToolAPIHelper extends BaseHelper {
    public ToolAPIHelper(Context context) {
        super(context);
    }

    /** Answer 2602. mobile or email is the contact, the other may be null. */
    public void addSuggestion(String type, String mobile, String email, String content) {
        post(2602, params("type", type, "mobile", mobile, "email", email, "content", content));
    }
}
