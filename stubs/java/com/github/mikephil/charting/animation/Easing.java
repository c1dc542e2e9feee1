// Part of the replacement of MPAndroidChart (com.github.mikephil.charting), which no registry here
// serves: only the members the app's line chart uses; the chart draws its lines, axes and legend.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {

    public interface EasingFunction extends TimeInterpolator {}

    public static final EasingFunction Linear = input -> input;

    private Easing() {}
}
