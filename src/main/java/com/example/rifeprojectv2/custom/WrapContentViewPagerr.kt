package com.example.rifeprojectv2.custom

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class WrapContentViewPagerr : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Pager height becomes the tallest child currently attached, and with no children it is zero.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure every child and keep the tallest height
        var height = 0
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            // UNSPECIFIED lets each child report its natural height rather than the pager's.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = Math.max(height, child.measuredHeight)
        }
        // Set the height of the ViewPager to the found height
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
