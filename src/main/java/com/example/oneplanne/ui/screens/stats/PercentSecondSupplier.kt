/*
 * Same clamping as PercentFirstSupplier: 42 yields 0.42, -7 yields 0.0.
 */
package com.example.oneplanne.ui.screens.stats

internal class PercentSecondSupplier(private val secondPercent: Int) : () -> Float {
    override fun invoke(): Float = secondPercent.coerceIn(0, 100) / 100f
}
