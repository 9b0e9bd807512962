/*
 * Holds one shared composable lambda that draws the rounded back arrow, mirrored in right-to-left
 * layouts, with a localized content description for screen readers.
 */
package com.example.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.R

internal object ComposableSingletonsProfileSettingsScreenKt {
    /**
     * As an object property it is built once, and each use receives this same lambda instance.
     */
    val lambdaBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.cd_back_button)
        )
    }
}
