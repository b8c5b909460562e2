/*
 * Tracks one progress segment's index, max, progress, color and weight, and can carry an optional
 * tag for matching.
 */
package com.example.rifeprojectv2.ui.frequency.model

data class ProgressPercentPresenterModel(
    var index: Int = 0,
    var max: Int = 0,
    var progress: Int = 0,
    var color: Int = 0,
    val weight: Float = 1f
) {
    /**
     * The tag is declared outside the constructor, so equals, hashCode, copy and toString ignore
     * it.
     */
    var tag: String? = null

    fun isThisTag(tag: String?) : Boolean {
        // Two null tags never match, so isThisTag(null) is false even when tag is null.
        return if (tag != null && this.tag != null) {
            tag == this.tag
        } else {
            false
        }
    }
}
