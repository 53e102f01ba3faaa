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
    val lambda_3: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }

    // Day picker confirm, day picker cancel, add-date picker confirm.
    val lambda_4: @Composable RowScope.() -> Unit = {
        Text("")
    }
    val lambda_5: @Composable RowScope.() -> Unit = {
        Text("")
    }
    val lambda_6: @Composable RowScope.() -> Unit = {
        Text("")
    }
}
