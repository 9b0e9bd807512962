/*
 * Names the two tabs the future planner screen can show.
 */
package com.example.presentation.future

enum class FuturePlannerTab {
    REMINDERS,
    MISSIONS
}
