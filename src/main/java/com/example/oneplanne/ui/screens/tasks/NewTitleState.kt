/*
 * Holds the new task's title text, which starts empty and survives recomposition and configuration
 * changes through rememberSaveable.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun NewTitleState(): MutableState<String> = rememberSaveable { mutableStateOf("") }
