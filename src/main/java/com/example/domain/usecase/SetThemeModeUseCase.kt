/*
 * Forwards a chosen theme mode to the preferences repository unchanged, suspending until the
 * repository's setThemeMode call returns.
 */
package com.example.domain.usecase

import com.example.domain.model.AppThemeMode
import com.example.domain.repository.PreferencesRepository

class SetThemeModeUseCase(
    private val preferencesRepository: PreferencesRepository,
) {
    suspend operator fun invoke(themeMode: AppThemeMode) {
        preferencesRepository.setThemeMode(themeMode)
    }
}
