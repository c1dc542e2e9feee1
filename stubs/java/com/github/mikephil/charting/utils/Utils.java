// Part of the replacement of MPAndroidChart (com.github.mikephil.charting), which no registry here
// serves: only the members the app's line chart uses; the chart draws its lines, axes and legend.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() {}

    public static float convertDpToPixel(float dp) {
        // MPAndroidChart returns dp unchanged before Utils.init; this stub always scales by the
        // system density.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
