/*
 * Packs the language, online flag, manual offline flag, tutor mode and conversation list into one
 * BrainChatViewModel.CoreInputs, for use as a combine transform.
 */
package com.example.presentation.brain

import com.example.domain.model.AppLanguage
import com.example.domain.model.Conversation
import com.example.domain.model.StudentTutorMode

/**
 * Groups five core app values into CoreInputs.
 */
 class CoreInputsCombiner : suspend (
    AppLanguage,
    Boolean,
    Boolean,
    StudentTutorMode,
    List<Conversation>,
) -> BrainChatViewModel.CoreInputs {
    /**
     * A purely positional mapping onto the CoreInputs constructor; no value is checked or changed.
     */
    override suspend fun invoke(
        language: AppLanguage,
        isOnline: Boolean,
        manualOffline: Boolean,
        mode: StudentTutorMode,
        list: List<Conversation>,
    ): BrainChatViewModel.CoreInputs = BrainChatViewModel.CoreInputs(language, isOnline, manualOffline, mode, list)
}
