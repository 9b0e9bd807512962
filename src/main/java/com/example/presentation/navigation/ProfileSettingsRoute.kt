/*
 * Serializable singleton with no arguments, used as a type-safe navigation destination.
 */
package com.example.presentation.navigation

import kotlinx.serialization.Serializable

@Serializable
object ProfileSettingsRoute
