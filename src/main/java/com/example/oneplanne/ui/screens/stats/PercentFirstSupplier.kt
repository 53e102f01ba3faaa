/*
 * Turns a percent into a 0..1 fraction: 150 clamps to 1.0.
 */
package com.example.oneplanne.ui.screens.stats

internal class PercentFirstSupplier(private val firstPercent: Int) : () -> Float {
    override fun invoke(): Float = firstPercent.coerceIn(0, 100) / 100f
}
