/*
 * Holds one mutable favorites entry: its index, its id and its display name.
 */
package com.example.rifeprojectv2.ui.favorites

data class MyFavoritesData(
    var index : Int,
    var id : Int,
    var name : String
)
