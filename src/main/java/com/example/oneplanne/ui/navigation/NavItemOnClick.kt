/*
 * A click handler that keeps canNavigate fixed from the moment it is built, so a change in lock
 * state takes effect only when the bar creates new handlers.
 */
package com.example.oneplanne.ui.navigation

import androidx.compose.runtime.MutableState

/**
 * Switches to the destination's tab, unless a locked session keeps the other tabs closed.
 */
internal class NavItemOnClick(
    private val canNavigate: Boolean,
    private val destination: BottomDestination,
    private val selectedRoute: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (canNavigate) selectedRoute.value = destination.route
    }
}
