/*
 * Scrolls the activity's order_vertical_scroll view down by one fixed step of 42.2dp for indexes 2
 * to 19. Any other index does nothing.
 */
package com.example.rifeprojectv2.ui.developer

import android.util.TypedValue
import androidx.core.widget.NestedScrollView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.util.debug

class ScrollToPosition(private val activity: DeveloperProgramActivity) : (Int) -> Unit {

    override fun invoke(index: Int) {
        if (index in 2..19) {
            val s = "Scroll to position : $index"
            s.debug()
            val dp = 42.2f
            // Converts dp to pixels with the screen's density. At density 2.0, 42.2dp becomes
            // 84.4, and toInt truncates that to 84.
            val offset = TypedValue.applyDimension(
                /* unit = */ TypedValue.COMPLEX_UNIT_DIP,
                /* value = */ dp,
                /* metrics = */ activity.resources.displayMetrics
            ).toInt()

            // scrollBy moves relative to the current position, so the index only decides whether a
            // step happens. It does not choose where the view ends up.
            activity.findViewById<NestedScrollView>(R.id.order_vertical_scroll).scrollBy(
                /* x = */ 0,
                /* y = */ offset
            )
        }
    }
}
