package com.example.oneplanne.ui.navigation

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The destination's icon, described by its label.
 */
internal fun NavItemIcon(destination: BottomDestination): @Composable () -> Unit = {
    Icon(destination.icon, contentDescription = destination.label)
}
