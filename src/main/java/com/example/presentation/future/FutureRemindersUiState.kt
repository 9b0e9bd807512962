/*
 * Holds everything the future-planner screen shows for both tabs in one immutable value: the
 * reminder list and its draft, the mission list and its draft, and the feedback and validation
 * messages.
 */
package com.example.presentation.future

import com.example.domain.model.AppLanguage
import com.example.domain.model.Reminder
import com.example.domain.model.StudyMission

/**
 * With its defaults it describes a fresh screen: English, offline, on the reminders tab, with
 * empty lists and drafts, a 24-hour schedule and a 7-day deadline.
 */
data class FutureRemindersUiState(
    val language: AppLanguage = AppLanguage.ENGLISH,
    val isOnline: Boolean = false,
    val selectedTab: FuturePlannerTab = FuturePlannerTab.REMINDERS,
    val reminders: List<Reminder> = emptyList(),
    val draftTitle: String = "",
    val draftDescription: String = "",
    val draftScheduleHours: Long = 24,
    val validationError: String? = null,
    val editingReminder: ReminderEditorState? = null,
    val missions: List<StudyMission> = emptyList(),
    val missionTitleInput: String = "",
    val missionCategoryInput: String = "",
    val missionDeadlineDays: Long = 7,
    val missionSubtaskDraft: String = "",
    val missionDraftTasks: List<String> = emptyList(),
    val newTaskPerMission: Map<Long, String> = emptyMap(),
    val feedbackMessage: String? = null
)
