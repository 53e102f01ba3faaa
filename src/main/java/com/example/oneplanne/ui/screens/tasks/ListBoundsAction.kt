/*
 * Called with a node's layout coordinates, it overwrites two shared float states on every call, so
 * they always hold the latest measured edges.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

/**
 * Records the list's top and bottom edges in root coordinates.
 */
internal class ListBoundsAction(
    private val listTopInRootPx: MutableFloatState,
    private val listBottomInRootPx: MutableFloatState
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        val top = coordinates.positionInRoot().y
        listTopInRootPx.floatValue = top
        // Bottom is the top plus the measured height in pixels; for example, a top of 120 and a
        // height of 800 give 920.
        listBottomInRootPx.floatValue = top + coordinates.size.height
    }
}
