/*
 * A callable that does nothing, for places that need a () -> Unit.
 */
package com.example.oneplanne.ui.navigation

private object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
