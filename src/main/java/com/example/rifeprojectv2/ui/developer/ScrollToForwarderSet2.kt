package com.example.rifeprojectv2.ui.developer

/**
 * Passes the position unchanged to the shared ScrollToPosition.
 */
class ScrollToForwarderSet2(private val scrollTo: ScrollToPosition) : (Int) -> Unit {
    override fun invoke(position: Int) {
        scrollTo.invoke(position)
    }
}
