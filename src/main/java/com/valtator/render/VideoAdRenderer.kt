package com.valtator.render

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View.GONE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

val NimbusAdView.progressBar: ProgressBar
    get() {
        // Reuses a bar already in the layout; otherwise it builds one and adds it to this view, so
        // each call without that id adds another bar.
        return findViewById(R.id.nimbus_progress) ?: ProgressBar(
            context,
            null,
            android.R.attr.progressBarStyleHorizontal,
        ).apply {
            // With max 100 the progress value is read as a percentage.
            max = 100
            isIndeterminate = false
            // Starts hidden; whoever drives playback has to make it visible.
            visibility = GONE
            progressTintList = ColorStateList.valueOf(Color.parseColor("#039C9E"))
            addView(
                this,
                FrameLayout.LayoutParams(MATCH_PARENT, getPx(3), Gravity.BOTTOM)
            )
        }
    }


val NimbusAdView.logo: ImageView
    get() = findViewById(R.id.nimbus_logo) ?: ImageView(context).apply {
        setImageResource(R.drawable.ic_nimbus_logo)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        adjustViewBounds = true
        setPadding(getPx(16), 0, 0, getPx(8))

        // Raised so the logo draws above sibling views added earlier.
        bringToFront()

        // A 54 by 16 dp box pinned to the bottom start corner; the padding insets the image inside
        // it.
        addView(
            this,
            FrameLayout.LayoutParams(getPx(54), getPx(16), Gravity.BOTTOM or Gravity.START)
        )
    }
