/*
 * Forwards the onboarding-completed flag, true or false alike, to the preferences repository
 * unchanged, suspending until that call returns.
 */
package com.example.domain.usecase

import com.example.domain.repository.PreferencesRepository

class SetOnboardingCompletedUseCase(
    private val preferencesRepository: PreferencesRepository,
) {
    suspend operator fun invoke(completed: Boolean) {
        preferencesRepository.setOnboardingCompleted(completed)
    }
}
