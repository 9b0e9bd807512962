/*
 * Adapts DashboardViewModel.onLanguageSelected into a function taking an AppLanguage, so a
 * language picker can report its choice directly.
 */
package com.example.ui.screens.module

import com.example.domain.model.AppLanguage
import com.example.presentation.dashboard.DashboardViewModel

internal class LanguageSelectedCallback(
    private val viewModel: DashboardViewModel
) : Function1<AppLanguage, Unit> {
    override fun invoke(language: AppLanguage) {
        viewModel.onLanguageSelected(language)
    }
}
