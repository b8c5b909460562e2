/*
 * Passes each index unchanged to the wrapped ScrollToPosition, which ignores indexes outside
 * 2..19.
 */
package com.example.rifeprojectv2.ui.developer

internal class ScrollToForwarderSet8(private val scrollTo: ScrollToPosition) : (Int) -> Unit {

    override fun invoke(index: Int) {
        scrollTo(index)
    }
}
