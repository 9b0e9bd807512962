/*
 * Holds one reminder's fields while it is edited, with a 24-hour default offset.
 */
package com.example.presentation.future

data class ReminderEditorState(
    val reminderId: Long,
    val title: String,
    val description: String,
    val hoursFromNow: Long = 24
)
