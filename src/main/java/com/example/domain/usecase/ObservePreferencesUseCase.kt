/*
 * Exposes the whole preferences snapshot by returning the repository's preferences Flow itself,
 * with no mapping or filtering added.
 */
package com.example.domain.usecase

import com.example.domain.model.AppPreferences
import com.example.domain.repository.PreferencesRepository
import kotlinx.coroutines.flow.Flow

class ObservePreferencesUseCase(
    private val preferencesRepository: PreferencesRepository,
) {
    operator fun invoke(): Flow<AppPreferences> = preferencesRepository.preferences
}
