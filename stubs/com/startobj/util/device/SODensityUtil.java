// Stand-in for the StartObj utility library (not served): screen sizes and unit conversion.
package com.startobj.util.device;

import android.content.Context;
import android.util.DisplayMetrics;

public class SODensityUtil {

    /** 设计稿宽度（像素） */
    private static final int DESIGN_WIDTH = 720;

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * metrics(context).density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** 按720宽设计稿的像素值换算到屏幕短边 */
    public static int fromPxWidth(Context context, int px) {
        DisplayMetrics dm = metrics(context);
        return px * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
    }
}
