package com.example.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.R

/**
 * Names with $ and digits break the lint naming rule, so this suppression keeps the object from
 * failing that check.
 */
@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$ProfileSettingsScreenKt` {
    /**
     * Held in an object so one lambda instance is shared. AutoMirrored flips the arrow in
     * right-to-left layouts.
     */
    val `lambda$1855027756`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.cd_back_button)
        )
    }
}
