/*
 * Gives a drag-mode flag that starts false and that rememberSaveable keeps through recomposition
 * and configuration changes.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun DragModeEnabledState(): MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
