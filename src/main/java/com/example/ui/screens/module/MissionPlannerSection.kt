/*
 * Renders two stateless Compose pieces for study planning: a mission planner and a reminder edit
 * dialog. The planner has a form for drafting a new mission, followed by either an empty-state
 * card or one card per existing mission. The dialog edits a single reminder. Every value shown
 * comes from the passed-in FutureRemindersUiState or ReminderEditorState, and every user action
 * goes out through a callback. So a field only shows a new value once the caller supplies an
 * updated state. The input callbacks take several nullable slots, and each control fills only its
 * own slot, passing null in the others.
 */
package com.example.ui.screens.module

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.example.domain.model.StudyMission
import com.example.presentation.future.FutureRemindersUiState
import com.example.presentation.future.ReminderEditorState
import com.example.ui.components.GlassCard
import com.example.ui.localization.FutureStrings
import com.example.ui.theme.AivoraTheme
import java.text.DateFormat
import java.util.Date

/**
 * Draws the mission planner. Nothing here holds state apart from the scroll position of the
 * deadline chip row. Creating, toggling, adding tasks and deleting are all delegated to the
 * callbacks, which receive a mission, an id or an index rather than the typed text.
 */
@Composable
internal fun MissionPlannerCard(
    uiState: FutureRemindersUiState,
    strings: FutureStrings,
    color: Color,
    onUpdateInputs: (String?, String?, Long?, String?) -> Unit,
    onAddDraftSubtask: () -> Unit,
    onRemoveDraftSubtask: (Int) -> Unit,
    onCreateMission: () -> Unit,
    onToggleMissionCompleted: (StudyMission) -> Unit,
    onToggleTask: (StudyMission, String) -> Unit,
    onUpdateNewTaskForMission: (Long, String) -> Unit,
    onAddSubtaskToMission: (StudyMission) -> Unit,
    onDeleteMission: (Long) -> Unit
) {
    // Reads the theme's glass palette once. It supplies the completed-state accent, the subtitle
    // color, the border fade and the progress track for every mission card below.
    val glass = AivoraTheme.glass
    // Stacks the creation card first, then either the empty-state card or the mission cards, with
    // 12dp between them.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        GlassCard(
            modifier = Modifier.fillMaxWidth(),
            cornerRadius = 22.dp,
            contentPadding = PaddingValues(16.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Outlined.Flag, contentDescription = null, tint = color)
                    Text(strings.missionTitle, color = color, style = MaterialTheme.typography.titleMedium)
                }
                // The slots of onUpdateInputs are, in order, title, category, deadline days and
                // subtask draft. This field sets only the first slot and passes null for the other
                // three.
                OutlinedTextField(
                    value = uiState.missionTitleInput,
                    onValueChange = { onUpdateInputs(it, null, null, null) },
                    modifier = Modifier.fillMaxWidth().testTag("mission_title_input"),
                    label = { Text(strings.missionTitleHint) },
                    singleLine = true
                )
                // The category edit goes in the second slot. An empty category does not block
                // mission creation, because the create button checks only the title.
                OutlinedTextField(
                    value = uiState.missionCategoryInput,
                    onValueChange = { onUpdateInputs(null, it, null, null) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(strings.missionCategoryHint) },
                    singleLine = true
                )
                // The row scrolls horizontally, so the chips can extend past the card width
                // instead of being squeezed.
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // These are fixed deadline presets in days, labelled like "7d". A chip is
                    // highlighted only when missionDeadlineDays equals its value exactly. If the
                    // state holds a different number, such as 5, no chip is highlighted. Tapping a
                    // chip sends only the day count, in the third slot.
                    listOf(3L, 7L, 14L, 30L).forEach { days ->
                        FilterChip(
                            selected = uiState.missionDeadlineDays == days,
                            onClick = { onUpdateInputs(null, null, days, null) },
                            label = { Text("${days}d") },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = color.copy(alpha = 0.22f)
                            )
                        )
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // weight(1f) lets the draft field take all the width the add button leaves
                    // over.
                    OutlinedTextField(
                        value = uiState.missionSubtaskDraft,
                        onValueChange = { onUpdateInputs(null, null, null, it) },
                        modifier = Modifier.weight(1f),
                        label = { Text(strings.missionSubtaskHint) },
                        singleLine = true
                    )
                    // The button is enabled only when the draft has non-whitespace text, so a
                    // draft of "   " keeps it disabled. onAddDraftSubtask takes no argument, which
                    // means the caller must read the draft text from its own state.
                    OutlinedButton(
                        onClick = onAddDraftSubtask,
                        enabled = uiState.missionSubtaskDraft.isNotBlank(),
                        border = BorderStroke(1.dp, color)
                    ) {
                        Icon(Icons.Rounded.Add, contentDescription = strings.addSubtaskLabel, tint = color)
                    }
                }
                // The draft subtask list is rendered only when it has entries, so an empty list
                // takes no space.
                if (uiState.missionDraftTasks.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Removal is by position, not by text. With drafts ["Read", "Read"],
                        // deleting the second row calls onRemoveDraftSubtask(1), so duplicate
                        // texts can be removed one at a time.
                        uiState.missionDraftTasks.forEachIndexed { index, task ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("• $task", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                                TextButton(onClick = { onRemoveDraftSubtask(index) }) {
                                    Text(strings.deleteLabel, color = MaterialTheme.colorScheme.error)
                                }
                            }
                        }
                    }
                }
                // Creation is gated only on a non-blank title. The draft subtask list may be empty
                // when a mission is created.
                Button(
                    onClick = onCreateMission,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("mission_create_button"),
                    enabled = uiState.missionTitleInput.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = color)
                ) {
                    Text(strings.createMissionLabel, color = MaterialTheme.colorScheme.onPrimary)
                }
            }
        }

        // With no missions, a single explanatory card replaces the list.
        if (uiState.missions.isEmpty()) {
            GlassCard(
                modifier = Modifier.fillMaxWidth(),
                cornerRadius = 20.dp,
                contentPadding = PaddingValues(16.dp)
            ) {
                Text(
                    strings.emptyMissionsBody,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // Each mission gets its own card, test-tagged by id, for example "mission_card_42".
            // The border gradient starts from the aqua accent for completed missions and from the
            // 60%-alpha planner color otherwise, then fades into the subtle border color.
            uiState.missions.forEach { mission ->
                GlassCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("mission_card_${mission.id}"),
                    cornerRadius = 20.dp,
                    borderBrush = Brush.linearGradient(
                        listOf(if (mission.isCompleted) glass.accentAqua else color.copy(alpha = 0.6f), glass.borderSubtle)
                    ),
                    contentPadding = PaddingValues(14.dp)
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // The checkbox ignores the new checked value it receives and passes
                            // the whole mission. Working out the toggled state is left to the
                            // caller.
                            Checkbox(
                                checked = mission.isCompleted,
                                onCheckedChange = { onToggleMissionCompleted(mission) },
                                colors = CheckboxDefaults.colors(checkedColor = glass.accentAqua)
                            )
                            // weight(1f) makes the title column absorb the spare width, which
                            // pushes the percent pill and the delete button to the end of the row.
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                                Text(
                                    mission.title,
                                    style = MaterialTheme.typography.titleMedium,
                                    textDecoration = if (mission.isCompleted) TextDecoration.LineThrough else null
                                )
                                // The subtitle joins the category, a bullet, the deadline prefix
                                // and the deadline. deadlineAt is treated as epoch milliseconds
                                // via Date(long) and formatted as a medium-style date in the
                                // default locale.
                                Text(
                                    "${mission.goalCategory} • " +
                                        "${strings.deadlinePrefix} ${DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(mission.deadlineAt))}",
                                    color = glass.accentCyan,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            // The 999dp corner radius is larger than any pill height, so both ends
                            // are fully rounded.
                            Box(
                                modifier = Modifier
                                    .background(color.copy(alpha = 0.16f), RoundedCornerShape(999.dp))
                                    .padding(horizontal = 8.dp, vertical = 3.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The percentage is printed exactly as progressPercent holds it,
                                // with no clamping or rounding.
                                Text("${mission.progressPercent}%", color = color, style = MaterialTheme.typography.labelSmall)
                            }
                            // Deletion passes only the mission id. Removing the card from
                            // uiState.missions is up to the caller.
                            IconButton(
                                onClick = { onDeleteMission(mission.id) },
                                modifier = Modifier.minimumInteractiveComponentSize()
                            ) {
                                Icon(
                                    Icons.Outlined.DeleteOutline,
                                    contentDescription = strings.deleteLabel,
                                    tint = MaterialTheme.colorScheme.error
                                )
                            }
                        }
                        // The indicator divides by 100f, treating progressPercent as a 0 to 100
                        // value. For example, 45 becomes 0.45 of the bar. The bar turns aqua once
                        // the mission is completed.
                        LinearProgressIndicator(
                            progress = { mission.progressPercent / 100f },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(6.dp)
                                .clip(RoundedCornerShape(999.dp)),
                            color = if (mission.isCompleted) glass.accentAqua else color,
                            trackColor = glass.pillTrack
                        )
                        mission.tasks.forEach { task ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // A task toggle passes the owning mission together with the task
                                // id, so the caller can locate the task inside that mission.
                                Checkbox(
                                    checked = task.isDone,
                                    onCheckedChange = { onToggleTask(mission, task.id) },
                                    colors = CheckboxDefaults.colors(checkedColor = color)
                                )
                                Text(
                                    task.title,
                                    modifier = Modifier.weight(1f),
                                    style = MaterialTheme.typography.bodySmall,
                                    textDecoration = if (task.isDone) TextDecoration.LineThrough else null
                                )
                            }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Each mission has its own pending task text, looked up in
                            // newTaskPerMission by mission id. A missing entry shows as an empty
                            // field, and edits are reported with the same id.
                            OutlinedTextField(
                                value = uiState.newTaskPerMission[mission.id].orEmpty(),
                                onValueChange = { onUpdateNewTaskForMission(mission.id, it) },
                                modifier = Modifier.weight(1f),
                                placeholder = { Text(strings.missionSubtaskHint, style = MaterialTheme.typography.bodySmall) },
                                singleLine = true
                            )
                            // The "== true" check keeps the button disabled both when the map has
                            // no entry for this mission and when the entry is blank. The callback
                            // receives the mission, so the caller must read the text from
                            // newTaskPerMission itself.
                            IconButton(
                                onClick = { onAddSubtaskToMission(mission) },
                                enabled = uiState.newTaskPerMission[mission.id]?.isNotBlank() == true,
                                modifier = Modifier
                                    .minimumInteractiveComponentSize()
                                    .border(1.dp, color.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                            ) {
                                Icon(Icons.Rounded.Add, contentDescription = strings.addSubtaskLabel, tint = color)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a modal dialog for editing a reminder's title, notes and schedule offset. All three edits
 * go through onUpdate, and saving is left to onSave.
 */
@Composable
internal fun EditReminderDialog(
    editor: ReminderEditorState,
    strings: FutureStrings,
    color: Color,
    onUpdate: (String?, String?, Long?) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same as the cancel button.
    // Save stays disabled while the editor's title is blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onSave,
                enabled = editor.title.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = color)
            ) { Text(strings.saveChangesLabel) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.cancelLabel) } },
        title = {
            Text(strings.editReminderTitle, style = MaterialTheme.typography.headlineSmall)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The slots of onUpdate are, in order, title, description and hours from now. This
                // field fills only the title slot.
                OutlinedTextField(
                    value = editor.title,
                    onValueChange = { onUpdate(it, null, null) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(strings.reminderTitleHint) },
                    singleLine = true
                )
                // Notes are limited to a single line, just like the title.
                OutlinedTextField(
                    value = editor.description,
                    onValueChange = { onUpdate(null, it, null) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(strings.reminderNotesHint) },
                    singleLine = true
                )
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Hour offsets are paired with their labels, and 24 hours is shown with the
                    // tomorrow label. A chip is highlighted only when hoursFromNow matches its
                    // offset exactly, so any other value leaves all three unselected.
                    listOf(
                        1L to strings.scheduleIn1Hour,
                        6L to strings.scheduleIn6Hours,
                        24L to strings.scheduleTomorrow
                    ).forEach { (hours, label) ->
                        FilterChip(
                            selected = editor.hoursFromNow == hours,
                            onClick = { onUpdate(null, null, hours) },
                            label = { Text(label) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = color.copy(alpha = 0.22f)
                            )
                        )
                    }
                }
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = MaterialTheme.colorScheme.surfaceContainer
    )
}
