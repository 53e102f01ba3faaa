/*
 * Holds fixed composable lambdas as properties of one object, so each is created once and the same
 * instance is reused on every recomposition. One adds a small gap after the list header; the other
 * three supply the contents of the date pickers' buttons.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The fixed row after the list header, and the contents of the date pickers' buttons.
 */
internal object ComposableSingletonsTasksScreen {
    val listHeaderSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }

    val dayPickerConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("")
    }
    val dayPickerCancelLabel: @Composable RowScope.() -> Unit = {
        Text("")
    }
    val addDatePickerConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("")
    }
}
