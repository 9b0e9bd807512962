/*
 * Builds one UI state from the latest values of six combined flows by reading each array slot at a
 * fixed position. The source flows must therefore be passed in exactly this order.
 */
package com.example.presentation.lab

import com.example.data.offline.OfflineStudentHelper
import com.example.domain.model.AppLanguage
import com.example.domain.model.QuizAttempt
import com.example.domain.model.StudyProgress
import com.example.domain.model.TtsUiState

import kotlinx.coroutines.flow.FlowCollector

// Merges the latest values of the combined flows (local state, language, flag, progress, TTS, quiz attempts)
@Suppress("UNCHECKED_CAST")
internal suspend fun FlowCollector<StudyLabUiState>.studyLabCombineTransform(values: Array<Any?>) {
            val state = values[0] as StudyLabUiState
            val lang = values[1] as AppLanguage
            val online = values[2] as Boolean
            val progress = values[3] as List<StudyProgress>
            val tts = values[4] as TtsUiState
            // A value of the wrong type at any index throws a ClassCastException while the flow is
            // being collected.
            val attempts = values[5] as List<QuizAttempt>
            // Offline cards are looked up again from the selected tab on every emission, so they
            // always follow the current tab.
            val offlineCards = OfflineStudentHelper.offlineStudyCardsFor(state.selectedTab)
            emit(
                state.copy(
                    language = lang,
                    quizState = state.quizState.copy(attempts = attempts),
                    studyProgressList = progress,
                    isNetworkOnline = online,
                    ttsState = tts,
                    offlineCards = offlineCards
                )
            )
        }
