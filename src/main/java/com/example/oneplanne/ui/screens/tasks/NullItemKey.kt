/*
 * Function that ignores its item and always returns null.
 */
package com.example.oneplanne.ui.screens.tasks

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
