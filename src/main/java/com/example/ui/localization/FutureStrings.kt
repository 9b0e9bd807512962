/*
 * Holds one set of display texts as a plain immutable value, with no logic of its own, so one
 * instance carries every label, hint and message body for a single language.
 */
package com.example.ui.localization

/**
 * All 30 properties are non-null Strings with no defaults, so each must be given at construction;
 * being a data class, it gets value equality and copy for overriding single texts.
 */
data class FutureStrings(
    val roadmapBadge: String,
    val tabReminders: String,
    val tabMissions: String,
    val remindersTitle: String,
    val reminderTitleHint: String,
    val reminderNotesHint: String,
    val addReminderLabel: String,
    val editReminderTitle: String,
    val saveChangesLabel: String,
    val cancelLabel: String,
    val scheduleIn1Hour: String,
    val scheduleIn6Hours: String,
    val scheduleTomorrow: String,
    val testNotificationLabel: String,
    val notificationPermissionNotice: String,
    val enableNotificationsLabel: String,
    val emptyRemindersBody: String,
    val editLabel: String,
    val deleteLabel: String,
    val missionTitle: String,
    val missionTitleHint: String,
    val missionCategoryHint: String,
    val missionSubtaskHint: String,
    val addSubtaskLabel: String,
    val createMissionLabel: String,
    val deadlinePrefix: String,
    val emptyMissionsBody: String,
    val completedBadge: String,
    val syncRoadmapTitle: String,
    val syncRoadmapBody: String
)
