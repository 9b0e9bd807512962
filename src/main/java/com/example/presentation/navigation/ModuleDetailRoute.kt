/*
 * Type-safe navigation destination whose only serialized argument is the module key string.
 */
package com.example.presentation.navigation

import kotlinx.serialization.Serializable

@Serializable
data class ModuleDetailRoute(val moduleKey: String)
