/*
 * Forwards the compact-cards flag to the preferences repository unchanged, suspending until the
 * repository's setCompactCards call returns.
 */
package com.example.domain.usecase

import com.example.domain.repository.PreferencesRepository

class SetCompactCardsUseCase(
    private val preferencesRepository: PreferencesRepository,
) {
    suspend operator fun invoke(compact: Boolean) {
        preferencesRepository.setCompactCards(compact)
    }
}
