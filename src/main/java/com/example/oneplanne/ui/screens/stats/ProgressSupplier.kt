/*
 * Returns the stored progress unchanged, with no clamping, on every call.
 */
package com.example.oneplanne.ui.screens.stats

internal class ProgressSupplier(private val progress: Float) : () -> Float {
    override fun invoke(): Float = progress
}
