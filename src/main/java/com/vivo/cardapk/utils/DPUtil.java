package com.vivo.cardapk.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the given context's display.
 */
public class DPUtil {
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 253 dp at density
        // 1.5 is 379.5 + 0.5 = 380 px.
        return (int) (dp * density + 0.5f);
    }
}
