/*
 * Argument-free serializable object; as a singleton, every navigation to it uses one value.
 */
package com.example.presentation.navigation

import kotlinx.serialization.Serializable

@Serializable
object WelcomeRoute
