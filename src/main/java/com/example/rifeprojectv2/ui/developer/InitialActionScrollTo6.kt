package com.example.rifeprojectv2.ui.developer

/**
 * Passes the position unchanged to the shared InitialActionScrollTo.
 */
class InitialActionScrollTo6(private val scrollTo: InitialActionScrollTo) : (Int) -> Unit {
    override fun invoke(position: Int) {
        scrollTo.invoke(position)
    }
}
