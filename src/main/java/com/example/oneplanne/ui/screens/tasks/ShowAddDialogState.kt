/*
 * Holds whether the add dialog is visible, starting hidden and surviving configuration changes
 * through rememberSaveable.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun ShowAddDialogState(): MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
