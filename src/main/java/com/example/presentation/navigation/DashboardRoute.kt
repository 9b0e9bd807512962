package com.example.presentation.navigation

import kotlinx.serialization.Serializable

// --- Navigation Routes (Type-Safe) ---

@Serializable
object DashboardRoute
