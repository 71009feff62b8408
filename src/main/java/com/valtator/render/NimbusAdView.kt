package com.valtator.render

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/** The view that an ad renders in. */
public open class NimbusAdView(context: Context) : FrameLayout(context)

/** Density-independent pixels in pixels, for this view's display. */
public fun View.getPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
