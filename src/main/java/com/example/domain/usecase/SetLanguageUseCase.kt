/*
 * Forwards a chosen app language to the preferences repository unchanged, suspending until the
 * repository's setLanguage call returns.
 */
package com.example.domain.usecase

import com.example.domain.model.AppLanguage
import com.example.domain.repository.PreferencesRepository

class SetLanguageUseCase(
    private val preferencesRepository: PreferencesRepository,
) {
    suspend operator fun invoke(language: AppLanguage) {
        preferencesRepository.setLanguage(language)
    }
}
