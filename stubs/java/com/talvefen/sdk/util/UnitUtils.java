// Stand-in for the vendor SDK's UnitUtils: dp to pixels.
package com.talvefen.sdk.util;

import android.content.Context;

public class UnitUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
