/*
 * Adapts StudyLabViewModel to a (Boolean) -> Unit callback, passing the enabled flag unchanged to
 * setManualOfflineMode on each call.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel

private class SetManualOfflineMode(private val viewModel: StudyLabViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setManualOfflineMode(enabled)
}
