/*
 * Reference sources, each with a string value for storage or display.
 */
package com.example.rifeprojectv2.constant

enum class ReferenceType(val value: String) {
    /**
     * SUPER_SWEEP's value uses a hyphen where its name uses an underscore.
     */
    LOCAL("LOCAL"), DEVELOPER("DEVELOPER"), SUPER_SWEEP("SUPER-SWEEP")
}
