/*
 * Entry activity: on creation it sets the Compose App() tree as its content, so every screen
 * renders inside that call.
 */
package com.example.oneplanne

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.oneplanne.ui.App

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { App() }
    }
}
