/*
 * Holds the study lab screen state as one immutable value: the selected tab, per-tab prompts and
 * inputs, PDF loading status, nested PDF tool, quiz and career states, AI state, progress entry
 * inputs, offline cards, speech state and an optional feedback message, with the assistant mode
 * derived from two connectivity flags.
 */
package com.example.presentation.lab

import com.example.domain.model.AppLanguage
import com.example.domain.model.AssistantMode
import com.example.domain.model.OfflineStudyCard
import com.example.domain.model.PdfAttachment
import com.example.domain.model.StudyLabTab
import com.example.domain.model.StudyProgress
import com.example.domain.model.TtsUiState

/**
 * Text-entry values such as the quad fields and progressMinutesInput are kept as strings, while
 * progressPercentInput is an Int defaulting to 50; nullable results and errors start as null.
 */
data class StudyLabUiState(
    val language: AppLanguage = AppLanguage.ENGLISH,
    val isNetworkOnline: Boolean = false,
    val manualOfflineMode: Boolean = false,
    val selectedTab: StudyLabTab = StudyLabTab.MATHS,
    val mathPrompt: String = "",
    val offlineExpressionInput: String = "",
    val offlineExpressionResult: String? = null,
    val offlineExpressionError: String? = null,
    val quadA: String = "1",
    val quadB: String = "-5",
    val quadC: String = "6",
    val quadResult: String? = null,
    val writingPrompt: String = "",
    val codingPrompt: String = "",
    val pdfPrompt: String = "",
    val pdfAttachment: PdfAttachment? = null,
    val isLoadingPdf: Boolean = false,
    val pdfError: String? = null,
    val pdfTools: PdfLabToolsUiState = PdfLabToolsUiState(),
    val quizState: QuizLabUiState = QuizLabUiState(),
    val careerState: CareerLabUiState = CareerLabUiState(),
    val aiState: LabAiState = LabAiState.Idle,
    val studyProgressList: List<StudyProgress> = emptyList(),
    val progressTopicInput: String = "",
    val progressSubjectInput: String = "",
    val progressPercentInput: Int = 50,
    val progressMinutesInput: String = "30",
    val offlineCards: List<OfflineStudyCard> = emptyList(),
    val ttsState: TtsUiState = TtsUiState(),
    val feedbackMessage: String? = null
) {
    /**
     * Computed on every read, so it always matches the flags: online and not manual gives
     * ONLINE_AI, online with manual offline gives OFFLINE_BASIC, and the defaults (false, false)
     * give OFFLINE_BASIC.
     */
    val activeMode: AssistantMode
        get() = if (isNetworkOnline && !manualOfflineMode) {
            AssistantMode.ONLINE_AI
        } else {
            AssistantMode.OFFLINE_BASIC
        }
}
