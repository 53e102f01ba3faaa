/*
 * Accent colors offered in settings, listed in their on-screen choice order.
 */
package com.example.oneplanne.data

enum class AccentColor { BLUE, GREEN, PURPLE, ORANGE, RED }
