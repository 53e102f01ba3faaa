/*
 * Lets Compose tests run suspend store writes on an IO coroutine while the main looper keeps
 * draining.
 */
package com.example.oneplanne

import androidx.compose.ui.test.junit4.ComposeTestRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs DataStore writes off the main thread while the main looper keeps running: the app's own
 * writes (TasksViewModel's at start) run their transforms there, so blocking it could deadlock.
 */
fun ComposeTestRule.write(block: suspend () -> Unit) {
    val job = CoroutineScope(Dispatchers.IO).launch { block() }
    // waitUntil throws after ten seconds if the job never completes.
    waitUntil(10_000) { waitForIdle(); job.isCompleted }
}
