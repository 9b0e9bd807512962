/*
 * Exposes the selected app language by returning the preferences repository's selectedLanguage
 * Flow itself, with no mapping or filtering added.
 */
package com.example.domain.usecase

import com.example.domain.model.AppLanguage
import com.example.domain.repository.PreferencesRepository
import kotlinx.coroutines.flow.Flow

class ObserveLanguageUseCase(
    private val preferencesRepository: PreferencesRepository,
) {
    operator fun invoke(): Flow<AppLanguage> = preferencesRepository.selectedLanguage
}
