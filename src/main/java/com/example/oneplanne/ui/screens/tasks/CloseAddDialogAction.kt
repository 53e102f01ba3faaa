/*
 * Hides the add dialog by setting its shared visibility flag to false.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal fun CloseAddDialogAction(
    showAddDialog:MutableState<Boolean>
) {

        showAddDialog.value = false
}
