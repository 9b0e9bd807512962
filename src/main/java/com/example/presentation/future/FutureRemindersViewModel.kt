/*
 * Builds the planner screen's state by combining the UI language, connectivity, stored reminders,
 * stored study missions and a private form-draft flow into one StateFlow. Action methods read the
 * current drafts, then launch coroutines that write to the repositories. The new lists come back
 * through the repository flows rather than being edited here. On success they update alarms and
 * clear drafts. When the scheduler or mission repository is null, alarm calls are skipped, mission
 * actions return early and the mission list stays empty.
 */
package com.example.presentation.future

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.network.NetworkStatusProvider
import com.example.data.notifications.ReminderAlarmScheduler
import com.example.domain.model.AppLanguage
import com.example.domain.model.MissionTask
import com.example.domain.model.Reminder
import com.example.domain.model.StudyMission
import com.example.domain.repository.ReminderRepository
import com.example.domain.repository.StudyMissionRepository
import com.example.domain.usecase.ObserveLanguageUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the future reminders and study missions planner.
 *
 * It combines five reactive streams into a single [FutureRemindersUiState]:
 *  1. The active UI language ([AppLanguage]).
 *  2. The device network status (online / offline).
 *  3. The stored reminders.
 *  4. The stored study missions.
 *  5. Local-only form state (active tab, drafts, validation).
 *
 * Reminder mutations (add/edit/delete/toggle) are pushed to the
 * [ReminderRepository] and, when available, to the [ReminderAlarmScheduler]
 * so the alarms are kept in sync with the user's plan.
 *
 * Study mission mutations (create/toggle/delete/addTask) are pushed
 * to the [StudyMissionRepository] when one is available.
 */
class FutureRemindersViewModel(
    private val reminderRepository: ReminderRepository,
    networkStatusProvider: NetworkStatusProvider,
    observeLanguageUseCase: ObserveLanguageUseCase,
    private val reminderAlarmScheduler: ReminderAlarmScheduler? = null,
    private val studyMissionRepository: StudyMissionRepository? = null,
) : ViewModel() {

    /**
     * Pure-form state held inside the ViewModel.
     *
     * Note: The actual reminder list comes from the repository as a separate Flow —
     * it is merged into [FutureRemindersUiState] in [uiState].
     */
    private data class LocalDraftState(
        val selectedTab: FuturePlannerTab = FuturePlannerTab.REMINDERS,
        val draftTitle: String = "",
        val draftDescription: String = "",
        val draftScheduleHours: Long = 24,
        val validationError: String? = null,
        val editingReminder: ReminderEditorState? = null,
        val missionTitleInput: String = "",
        val missionCategoryInput: String = "",
        val missionDeadlineDays: Long = 7,
        val missionSubtaskDraft: String = "",
        val missionDraftTasks: List<String> = emptyList(),
        val newTaskPerMission: Map<Long, String> =
            emptyMap(),
        val feedbackMessage: String? = null,
    )

    /**
     * The only mutable state owned here. Every write goes through update, which reapplies its
     * lambda if another write raced it, so edits from the main thread and from launched coroutines
     * are not lost. Each change re-emits uiState through combine.
     */
    private val localState = MutableStateFlow(LocalDraftState())

    /** Flow of all study missions — empty if no repository is available. */
    private val missionsFlow: Flow<List<StudyMission>> =
        studyMissionRepository?.observeMissions() ?: flowOf(emptyList())

    /**
     * combine emits only after all five sources have produced a value, so subscribers see the
     * default FutureRemindersUiState until then. WhileSubscribed(5000) keeps the upstream flows
     * running for five seconds after the last collector leaves, so a quick resubscription does not
     * restart them. Methods below read uiState.value for the language and the reminder list, which
     * therefore reflects the latest combined emission.
     */
    val uiState: StateFlow<FutureRemindersUiState> = combine(
        observeLanguageUseCase(),
        networkStatusProvider.isOnline,
        reminderRepository.observeReminders(),
        missionsFlow,
        localState,
    ) { language, isOnline, reminders, missions, local ->
        FutureRemindersUiState(
            language = language,
            isOnline = isOnline,
            selectedTab = local.selectedTab,
            reminders = reminders,
            draftTitle = local.draftTitle,
            draftDescription = local.draftDescription,
            draftScheduleHours = local.draftScheduleHours,
            validationError = local.validationError,
            editingReminder = local.editingReminder,
            missions = missions,
            missionTitleInput = local.missionTitleInput,
            missionCategoryInput = local.missionCategoryInput,
            missionDeadlineDays = local.missionDeadlineDays,
            missionSubtaskDraft = local.missionSubtaskDraft,
            missionDraftTasks = local.missionDraftTasks,
            newTaskPerMission = local.newTaskPerMission,
            feedbackMessage = local.feedbackMessage,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = FutureRemindersUiState(),
    )

    /** Switches the selected planner tab and clears any feedback message. */
    fun selectTab(tab: FuturePlannerTab) {
        // Clearing the feedback here means a message shown on one tab never carries over to the
        // other.
        localState.update { it.copy(selectedTab = tab, feedbackMessage = null) }
    }

    fun updateDraftTitle(title: String) {
        // Resetting validationError means the error from a blank submission disappears as soon as
        // the user types again.
        localState.update { it.copy(draftTitle = title, validationError = null) }
    }

    fun updateDraftDescription(description: String) {
        localState.update { it.copy(draftDescription = description) }
    }

    fun updateDraftScheduleHours(hours: Long) {
        // Values below one are raised to one, so 0 or -5 are both stored as 1 hour.
        localState.update { it.copy(draftScheduleHours = hours.coerceAtLeast(1)) }
    }

    /**
     * Persists a new reminder scheduled [hoursFromNow] hours ahead (at least
     * one hour), then schedules its alarm.
     */
    fun addReminder(hoursFromNow: Long = localState.value.draftScheduleHours) {
        // The drafts are read once, before the coroutine starts, so the saved reminder uses the
        // text present at the moment of the call.
        val current = localState.value
        val title = current.draftTitle.trim()

        // A blank or whitespace-only title saves nothing and sets an error text chosen by the
        // current language.
        if (title.isBlank()) {
            localState.update {
                it.copy(
                    validationError = if (uiState.value.language == AppLanguage.KANNADA) {
                        "ದಯವಿಟ್ಟು ಜ್ಞಾಪನೆಯ ಶೀರ್ಷಿಕೆಯನ್ನು ನಮೂದಿಸಿ."
                    } else {
                        "Please enter a study reminder title."
                    }
                )
            }
            // The error is set without launching any coroutine, so nothing reaches the repository
            // or the scheduler.
            return
        }

        val description = current.draftDescription.trim()
        // The hours are converted to milliseconds with Long arithmetic. For example, 24 hours adds
        // 24 × 3,600,000 = 86,400,000 ms to the current time.
        val scheduledAt = System.currentTimeMillis() + (hoursFromNow.coerceAtLeast(1) * 60 * 60 * 1000)

        // No id is given here; the stored id comes back from saveReminder.
        val newReminder = Reminder(
            title = title,
            description = description,
            scheduledAt = scheduledAt,
            isCompleted = false,
        )

        viewModelScope.launch {
            val result = reminderRepository.saveReminder(newReminder)
            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked. Copying the returned
                // id in keys the alarm by the stored id, which is the same id that cancel uses in
                // toggleCompleted and deleteReminder.
                val assignedId = result.getOrThrow()
                reminderAlarmScheduler?.schedule(newReminder.copy(id = assignedId))
                // Drafts are cleared only after a successful save, so on failure the typed title
                // and description remain. The schedule hours are kept for the next reminder.
                localState.update {
                    it.copy(draftTitle = "", draftDescription = "", validationError = null)
                }
            }
        }
    }

    /** Opens the inline edit form for an existing [reminder]. */
    fun openEditReminder(reminder: Reminder) {
        // Integer division truncates to whole hours. For example, a reminder 5.5 hours ahead gives
        // 5, and one already past gives a negative number.
        val delta = (reminder.scheduledAt - System.currentTimeMillis()) / (60 * 60 * 1000)
        // The hour gap is clamped to 1..168 and then snapped to one of three presets. 5 becomes 6,
        // 30 becomes 24, and a past reminder becomes 1 and then 1.
        val bucket = delta.coerceIn(1, 168).let {
            when {
                it <= 2 -> 1L
                it <= 10 -> 6L
                else -> 24L
            }
        }
        localState.update {
            it.copy(
                editingReminder = ReminderEditorState(
                    reminderId = reminder.id,
                    title = reminder.title,
                    description = reminder.description,
                    hoursFromNow = bucket,
                )
            )
        }
    }

    fun updateReminderEditor(
        title: String? = null,
        description: String? = null,
        hoursFromNow: Long? = null,
    ) {
        // When no editor is open, the lambda returns the state unchanged, so calls outside edit
        // mode do nothing. A null argument keeps the editor's current value for that field.
        localState.update { state ->
            val editor = state.editingReminder ?: return@update state
            state.copy(
                editingReminder = editor.copy(
                    title = title ?: editor.title,
                    description = description ?: editor.description,
                    hoursFromNow = hoursFromNow ?: editor.hoursFromNow,
                )
            )
        }
    }

    fun dismissEditReminder() {
        // Only the local editor is dropped; nothing is written to the repository.
        localState.update { it.copy(editingReminder = null) }
    }

    /**
     * Persists the pending edits and reschedules the alarm so the
     * notification matches the user's new time.
     */
    fun saveEditedReminder() {
        // It returns silently when no editor is open or the title is blank. Unlike addReminder, no
        // validation error is set.
        val editor = localState.value.editingReminder ?: return
        val title = editor.title.trim()
        if (title.isBlank()) return

        // The stored reminder is looked up in the latest uiState list. If it is not there, nothing
        // is saved. The copy keeps its id and completion flag.
        val original = uiState.value.reminders.find { it.id == editor.reminderId } ?: return
        // The new time is counted from now, not from the old schedule. An editor value of 6 gives
        // now + 21,600,000 ms.
        val updated = original.copy(
            title = title,
            description = editor.description.trim(),
            scheduledAt = System.currentTimeMillis() + editor.hoursFromNow.coerceAtLeast(1) * 60 * 60 * 1000,
        )

        viewModelScope.launch {
            val result = reminderRepository.updateReminder(updated)
            if (result.isSuccess) {
                // A completed reminder has its alarm cancelled instead of rescheduled. The editor
                // closes only when the update succeeded, so on failure the edits stay open.
                if (updated.isCompleted) {
                    reminderAlarmScheduler?.cancel(updated.id)
                } else {
                    reminderAlarmScheduler?.schedule(updated)
                }
                localState.update { it.copy(editingReminder = null) }
            }
        }
    }

    /** Flips a reminder's completion flag and updates its alarm. */
    fun toggleCompleted(reminder: Reminder) {
        // The new flag is the inverse of the passed snapshot, not of the stored row.
        val completing = !reminder.isCompleted
        viewModelScope.launch {
            val result = reminderRepository.setReminderCompleted(reminder.id, completing)
            if (result.isSuccess) {
                if (completing) {
                    reminderAlarmScheduler?.cancel(reminder.id)
                } else {
                    // Reopening a reminder reschedules it at its existing scheduledAt. The copy
                    // sets isCompleted to false to match what was just stored.
                    reminderAlarmScheduler?.schedule(reminder.copy(isCompleted = false))
                }
            }
        }
    }

    /** Removes the reminder from the repository and cancels its alarm. */
    fun deleteReminder(id: Long) {
        viewModelScope.launch {
            // The result of the delete is not inspected; the alarm cancel runs after the call
            // returns, whatever its outcome.
            reminderRepository.deleteReminder(id)
            reminderAlarmScheduler?.cancel(id)
        }
    }

    /** Sends an immediate test notification in the current language. */
    fun sendTestNotification() {
        // The language is taken from the latest uiState. Without a scheduler the call does
        // nothing.
        val isKannada = uiState.value.language == AppLanguage.KANNADA
        val title = if (isKannada) "AIVORA ಅಧ್ಯಯನ ಜ್ಞಾಪನೆ" else "AIVORA Study Reminder"
        val message = if (isKannada) {
            "ನಿಮ್ಮ ಪರೀಕ್ಷಾ ಜ್ಞಾಪನೆಗಳು ಮತ್ತು Notification ವ್ಯವಸ್ಥೆ ಸಿದ್ಧವಾಗಿದೆ!"
        } else {
            "Your study notifications are working properly!"
        }
        reminderAlarmScheduler?.sendTestNotification(title, message)
    }

    // ══════════════════════════════════════════════════════════════
    //  Study Missions
    // ══════════════════════════════════════════════════════════════

    /** Updates the transient mission-draft fields as the user types. */
    fun updateMissionInputs(
        title: String? = null,
        category: String? = null,
        deadlineDays: Long? = null,
        subtaskDraft: String? = null,
    ) {
        // Each null argument leaves that field as it was, so one call can change any subset of the
        // four inputs.
        localState.update {
            it.copy(
                missionTitleInput = title ?: it.missionTitleInput,
                missionCategoryInput = category ?: it.missionCategoryInput,
                missionDeadlineDays = deadlineDays ?: it.missionDeadlineDays,
                missionSubtaskDraft = subtaskDraft ?: it.missionSubtaskDraft,
            )
        }
    }

    /** Adds the typed subtask line to the in-progress mission draft. */
    fun addDraftSubtask() {
        // Blank input is ignored. Non-blank text is trimmed, appended to the end of the draft
        // list, and the input box is emptied.
        val text = localState.value.missionSubtaskDraft.trim()
        if (text.isNotBlank()) {
            localState.update {
                it.copy(
                    missionSubtaskDraft = "",
                    missionDraftTasks = it.missionDraftTasks + text,
                )
            }
        }
    }

    fun removeDraftSubtask(index: Int) {
        localState.update {
            // An index outside the list leaves the state unchanged rather than throwing.
            if (index in it.missionDraftTasks.indices) {
                val updated = it.missionDraftTasks.toMutableList().also { list -> list.removeAt(index) }
                it.copy(missionDraftTasks = updated)
            } else {
                it
            }
        }
    }

    /** Persists the prepared mission and clears the mission draft on success. */
    fun createMission() {
        // Without a mission repository, or with a blank title, no mission is created and the
        // drafts are kept.
        val repository = studyMissionRepository ?: return
        val current = localState.value
        val title = current.missionTitleInput.trim()
        if (title.isBlank()) return

        // A blank category falls back to "Study Goal".
        val category = current.missionCategoryInput.trim().ifBlank { "Study Goal" }
        val input = current.missionSubtaskDraft.trim()
        val now = System.currentTimeMillis()
        // Text still in the subtask box is added as the last task. distinct keeps the first of any
        // duplicates. Ids join the creation time and position, so ["Read", "Quiz", "Read"] becomes
        // Read as task_<now>_0 and Quiz as task_<now>_1.
        val tasks = (current.missionDraftTasks + listOfNotNull(input.ifBlank { null }))
            .distinct()
            .mapIndexed { index, tTitle -> MissionTask(id = "task_${now}_$index", title = tTitle, isDone = false) }

        // Deadline days are raised to at least one and converted to milliseconds. The default 7
        // days adds 604,800,000 ms.
        val draftMission = StudyMission(
            title = title,
            goalCategory = category,
            tasks = tasks,
            deadlineAt = now + current.missionDeadlineDays.coerceAtLeast(1) * 24 * 60 * 60 * 1000,
            isCompleted = false,
            createdAt = now,
            updatedAt = now,
        )

        viewModelScope.launch {
            val result = repository.saveMission(draftMission)
            if (result.isSuccess) {
                // Title, category and subtasks are cleared on success, but missionDeadlineDays
                // keeps its value.
                localState.update {
                    it.copy(
                        missionTitleInput = "",
                        missionCategoryInput = "",
                        missionSubtaskDraft = "",
                        missionDraftTasks = emptyList(),
                    )
                }
            }
        }
    }

    /** Marks one of the active missions as completed (or vice versa). */
    fun toggleMissionCompleted(mission: StudyMission) {
        val repository = studyMissionRepository ?: return
        val now = System.currentTimeMillis()
        val newStatus = !mission.isCompleted
        // Completing a mission marks every task done. Reopening it leaves each task's flag as it
        // was.
        val updatedTasks = if (newStatus && mission.tasks.isNotEmpty()) {
            mission.tasks.map { it.copy(isDone = true) }
        } else {
            mission.tasks
        }
        // The write result is not inspected; the UI changes only when the repository flow emits
        // the saved mission.
        viewModelScope.launch {
            repository.saveMission(
                mission.copy(
                    isCompleted = newStatus,
                    tasks = updatedTasks,
                    updatedAt = now,
                )
            )
        }
    }

    /** Toggles the done flag of an individual sub-task. */
    fun toggleMissionTask(mission: StudyMission, taskId: String) {
        val repository = studyMissionRepository ?: return
        val now = System.currentTimeMillis()
        val updatedTasks = mission.tasks.map {
            if (it.id == taskId) it.copy(isDone = !it.isDone) else it
        }
        // Mission completion follows the tasks: it is true only when the list is non-empty and
        // every task is done. Unticking any task reopens the mission, and a mission with no tasks
        // stays open.
        val allDone = updatedTasks.isNotEmpty() && updatedTasks.all { it.isDone }
        viewModelScope.launch {
            repository.saveMission(
                mission.copy(
                    tasks = updatedTasks,
                    isCompleted = allDone,
                    updatedAt = now,
                )
            )
        }
    }

    /** Stores the typed-but-uncommitted subtask text for an existing mission. */
    fun updateNewTaskInputForMission(missionId: Long, text: String) {
        localState.update {
            // The map is keyed by mission id, so each mission keeps its own pending text and a new
            // entry replaces the old one.
            it.copy(newTaskPerMission = it.newTaskPerMission + (missionId to text))
        }
    }

    /** Adds the typed sub-task to an existing mission. */
    fun addSubtaskToMission(mission: StudyMission) {
        val repository = studyMissionRepository ?: return
        // A mission with no stored entry is treated like a blank input and nothing is saved.
        val input = localState.value.newTaskPerMission[mission.id]?.trim() ?: ""
        if (input.isBlank()) return

        val now = System.currentTimeMillis()
        // The id suffix is the current task count, so a mission with 3 tasks gets task_<now>_3.
        val newTask = MissionTask(
            id = "task_${now}_${mission.tasks.size}",
            title = input,
            isDone = false,
        )
        val updatedTasks = mission.tasks + newTask
        viewModelScope.launch {
            // Adding a task always saves the mission as not completed, since the new task is not
            // done yet.
            val result = repository.saveMission(
                mission.copy(tasks = updatedTasks, isCompleted = false, updatedAt = now)
            )
            if (result.isSuccess) {
                // Only this mission's pending text is removed on success; on failure it stays for
                // another try.
                localState.update { it.copy(newTaskPerMission = it.newTaskPerMission - mission.id) }
            }
        }
    }

    fun deleteMission(id: Long) {
        val repository = studyMissionRepository ?: return
        viewModelScope.launch {
            // Deletion is fire-and-forget; the repository flow is what removes the mission from
            // the screen.
            repository.deleteMission(id)
        }
    }

    /** Factory that creates [FutureRemindersViewModel] with the given dependencies. */
    class Factory(
        private val reminderRepository: ReminderRepository,
        private val networkStatusProvider: NetworkStatusProvider,
        private val observeLanguageUseCase: ObserveLanguageUseCase,
        private val reminderAlarmScheduler: ReminderAlarmScheduler? = null,
        private val studyMissionRepository: StudyMissionRepository? = null,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: whatever modelClass is requested, this factory builds a
         * FutureRemindersViewModel from the held dependencies.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FutureRemindersViewModel(
                reminderRepository = reminderRepository,
                networkStatusProvider = networkStatusProvider,
                observeLanguageUseCase = observeLanguageUseCase,
                reminderAlarmScheduler = reminderAlarmScheduler,
                studyMissionRepository = studyMissionRepository,
            ) as T
        }
    }
}
