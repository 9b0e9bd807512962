/*
 * Stores two pieces of composable content as fixed lambda values: a semibold OK label for a button
 * row and a 28 dp outlined lock clock icon.
 */
package com.example.ui.screens.welcome

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LockClock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each value is built once with the object, so every caller reuses the same lambda instance; the
 * icon passes a null content description.
 */
internal object ComposableSingletonsWelcomeScreenKt {

    // Confirm button content
    val lambdaOkButtonText: @Composable RowScope.() -> Unit = {
        Text("OK", fontWeight = FontWeight.SemiBold)
    }

    // Lock clock icon
    val lambdaLockClockIcon: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.LockClock,
            contentDescription = null,
            modifier = Modifier.size(28.dp)
        )
    }
}
