/*
 * Drives a two-tab screen of notes and saved answers by turning two repository streams, a search
 * query and several dialog slots into one StateFlow<MemoryVaultUiState>. Each input lives in a
 * private MutableStateFlow. The public methods only write to those flows or launch repository
 * calls, and uiState recomputes whenever any of them changes. Saved or deleted items are not
 * pushed into the lists directly; they show up because the observed repository flows emit again.
 * An editor must first be opened with openCreate… or openEdit… before update… and save… have any
 * effect, and retryLoad resubscribes both lists at once.
 */
package com.example.presentation.memory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.domain.model.Note
import com.example.domain.model.SavedAnswer
import com.example.domain.repository.NoteRepository
import com.example.domain.repository.SavedAnswerRepository
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MemoryVaultViewModel(
    private val noteRepository: NoteRepository,
    private val savedAnswerRepository: SavedAnswerRepository
) : ViewModel() {

    private val selectedTab = MutableStateFlow(MemoryVaultTab.NOTES)
    private val searchQuery = MutableStateFlow("")
    /**
     * Only changes to this value matter, not the value itself. MutableStateFlow drops a value
     * equal to the current one, so retryLoad increments it (0 → 1 → 2) to make every retry emit.
     */
    private val reloadTrigger = MutableStateFlow(0)
    private val viewingNote = MutableStateFlow<Note?>(null)
    private val viewingSavedAnswer = MutableStateFlow<SavedAnswer?>(null)
    /**
     * Null means no note editor is open; updateNoteEditor and saveNote do nothing while it is
     * null.
     */
    private val noteEditor = MutableStateFlow<NoteEditorState?>(null)
    private val savedAnswerEditor = MutableStateFlow<SavedAnswerEditorState?>(null)
    /**
     * One error slot is shared by every save, pin and delete failure on both tabs, so a later
     * failure overwrites an earlier message.
     */
    private val actionError = MutableStateFlow<String?>(null)

    // Each bump of reloadTrigger restarts observation of the repository.
    private val rawNotesFlow: Flow<VaultSectionState<Note>> = reloadTrigger
        .transformLatest {
            // transformLatest cancels the previous inner collection when the trigger changes.
            // onStart makes each (re)subscription show Loading before data. catch turns a
            // repository exception into Error and ends that inner flow, so no further note updates
            // arrive until the trigger is bumped again.
            emitAll(
                noteRepository.observeNotes()
                    .map { notes ->
                        if (notes.isEmpty()) {
                            VaultSectionState.Empty
                        } else {
                            VaultSectionState.Content(notes)
                        }
                    }
                    .onStart { emit(VaultSectionState.Loading) }
                    .catch { throwable ->
                        emit(
                            VaultSectionState.Error(
                                throwable.message ?: "Unable to load notes"
                            )
                        )
                    }
            )
        }

    /**
     * Works the same way as the notes stream but independently, so one list can fail while the
     * other shows content; both restart on the same trigger.
     */
    private val rawAnswersFlow: Flow<VaultSectionState<SavedAnswer>> = reloadTrigger
        .transformLatest {
            emitAll(
                savedAnswerRepository.observeSavedAnswers()
                    .map { answers ->
                        if (answers.isEmpty()) {
                            VaultSectionState.Empty
                        } else {
                            VaultSectionState.Content(answers)
                        }
                    }
                    .onStart { emit(VaultSectionState.Loading) }
                    .catch { throwable ->
                        emit(
                            VaultSectionState.Error(
                                throwable.message ?: "Unable to load saved answers"
                            )
                        )
                    }
            )
        }

    /**
     * Merges the five overlay flows into one value because uiState already combines five flows,
     * the largest typed combine overload.
     */
    private data class ModalOverlays(
        val viewingNote: Note?,
        val viewingSavedAnswer: SavedAnswer?,
        val noteEditor: NoteEditorState?,
        val savedAnswerEditor: SavedAnswerEditorState?,
        val actionError: String?
    )

    private val modalStateFlow: Flow<ModalOverlays> = combine(
        viewingNote,
        viewingSavedAnswer,
        noteEditor,
        savedAnswerEditor,
        actionError
    ) { viewingNote, viewingSavedAnswer, noteEditor, savedAnswerEditor, actionError ->
        ModalOverlays(
            viewingNote = viewingNote,
            viewingSavedAnswer = viewingSavedAnswer,
            noteEditor = noteEditor,
            savedAnswerEditor = savedAnswerEditor,
            actionError = actionError
        )
    }

    /**
     * combine emits only after all five inputs have emitted once; until then collectors see the
     * default MemoryVaultUiState(). WhileSubscribed(5_000) keeps the upstream collections running
     * for five seconds after the last collector leaves, so a brief gap does not restart loading.
     */
    val uiState: StateFlow<MemoryVaultUiState> = combine(
        selectedTab,
        searchQuery,
        rawNotesFlow,
        rawAnswersFlow,
        modalStateFlow
    ) { selectedTab, searchQuery, rawNotes, rawAnswers, modals ->
        val normalizedQuery = searchQuery.trim().lowercase(Locale.ROOT)
        // These flags use the unfiltered lists, so the screen can tell "no search matches" apart
        // from "nothing saved yet". Loading, Error and Empty all give false.
        val hasAnyNotes = rawNotes is VaultSectionState.Content && rawNotes.items.isNotEmpty()
        val hasAnySavedAnswers =
            rawAnswers is VaultSectionState.Content && rawAnswers.items.isNotEmpty()

        // Filtering applies only to loaded content with a non-blank query; Loading or Error pass
        // through unchanged. For example, the query "  Work " becomes "work" and matches a note
        // tagged "WORK". If no note matches, the result is Empty even though hasAnyNotes stays
        // true.
        val filteredNotes = if (rawNotes is VaultSectionState.Content && normalizedQuery.isNotBlank()) {
            rawNotes.items.filter { note ->
                note.title.lowercase(Locale.ROOT).contains(normalizedQuery) ||
                    note.content.lowercase(Locale.ROOT).contains(normalizedQuery) ||
                    note.tag.lowercase(Locale.ROOT).contains(normalizedQuery)
            }.let { items ->
                if (items.isEmpty()) VaultSectionState.Empty else VaultSectionState.Content(items)
            }
        } else {
            rawNotes
        }

        val filteredSavedAnswers = if (rawAnswers is VaultSectionState.Content && normalizedQuery.isNotBlank()) {
            rawAnswers.items.filter { answer ->
                answer.question.lowercase(Locale.ROOT).contains(normalizedQuery) ||
                    answer.answer.lowercase(Locale.ROOT).contains(normalizedQuery) ||
                    answer.category.lowercase(Locale.ROOT).contains(normalizedQuery)
            }.let { items ->
                if (items.isEmpty()) VaultSectionState.Empty else VaultSectionState.Content(items)
            }
        } else {
            rawAnswers
        }

        // searchQuery is passed on untrimmed so the text field shows exactly what was typed.
        MemoryVaultUiState(
            selectedTab = selectedTab,
            searchQuery = searchQuery,
            notesState = filteredNotes,
            savedAnswersState = filteredSavedAnswers,
            hasAnyNotes = hasAnyNotes,
            hasAnyAnswers = hasAnySavedAnswers,
            viewingNote = modals.viewingNote,
            viewingSavedAnswer = modals.viewingSavedAnswer,
            noteEditor = modals.noteEditor,
            savedAnswerEditor = modals.savedAnswerEditor,
            actionError = modals.actionError
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = MemoryVaultUiState()
    )

    fun onTabSelected(tab: MemoryVaultTab) {
        selectedTab.value = tab
    }

    fun updateSearchQuery(query: String) {
        searchQuery.value = query
    }

    /**
     * Clears any pending error and forces both lists back through Loading.
     */
    fun retryLoad() {
        actionError.value = null
        reloadTrigger.update { it + 1 }
    }

    fun dismissActionError() {
        actionError.value = null
    }

    fun openViewNote(note: Note) {
        viewingNote.value = note
    }

    fun dismissViewNote() {
        viewingNote.value = null
    }

    fun openCreateNote() {
        noteEditor.value = NoteEditorState()
    }

    /**
     * Closes the viewer so the editor replaces it, and copies id and createdAt so saving writes
     * back to the same record.
     */
    fun openEditNote(note: Note) {
        viewingNote.value = null
        noteEditor.value = NoteEditorState(
            id = note.id,
            title = note.title,
            content = note.content,
            tag = note.tag,
            isPinned = note.isPinned,
            createdAt = note.createdAt
        )
    }

    /**
     * A null argument keeps the current field value, so callers pass only what changed. For
     * example, updateNoteEditor(tag = "x") leaves the title and content as they are. Every call
     * clears validationError, so the error vanishes as soon as the user edits.
     */
    fun updateNoteEditor(
        title: String? = null,
        content: String? = null,
        tag: String? = null,
        isPinned: Boolean? = null
    ) {
        noteEditor.update { current ->
            current?.copy(
                title = title ?: current.title,
                content = content ?: current.content,
                tag = tag ?: current.tag,
                isPinned = isPinned ?: current.isPinned,
                validationError = null
            )
        }
    }

    fun dismissNoteEditor() {
        noteEditor.value = null
    }

    /**
     * The title and content must be non-blank, but the tag may be blank. The caller supplies the
     * message text. On a validation failure the draft stays open with the error and no repository
     * call is made.
     */
    fun saveNote(validationErrorMessage: String) {
        val draft = noteEditor.value ?: return
        if (draft.title.isBlank() || draft.content.isBlank()) {
            noteEditor.value = draft.copy(validationError = validationErrorMessage)
            return
        }

        viewModelScope.launch {
            val result = noteRepository.saveNote(
                Note(
                    id = draft.id,
                    title = draft.title,
                    content = draft.content,
                    tag = draft.tag,
                    createdAt = draft.createdAt,
                    isPinned = draft.isPinned
                )
            )
            // The editor closes only after the repository reports success. On failure the draft
            // stays open so the user can retry, and the message goes to actionError.
            result.onSuccess {
                noteEditor.value = null
                actionError.value = null
            }.onFailure { throwable ->
                actionError.value = throwable.message ?: "Failed to save note"
            }
        }
    }

    /**
     * Saves a copy of the given note with isPinned flipped. The list reflects the change through
     * observeNotes, not through local state.
     */
    fun togglePinNote(note: Note) {
        viewModelScope.launch {
            val result = noteRepository.saveNote(note.copy(isPinned = !note.isPinned))
            result.onFailure { throwable ->
                actionError.value = throwable.message ?: "Failed to update note"
            }
        }
    }

    /**
     * Only a viewer showing this same id is closed after the delete; an open editor is left alone.
     */
    fun deleteNote(id: Long) {
        viewModelScope.launch {
            noteRepository.deleteNote(id)
                .onSuccess {
                    if (viewingNote.value?.id == id) {
                        viewingNote.value = null
                    }
                }
                .onFailure { throwable ->
                    actionError.value = throwable.message ?: "Failed to delete note"
                }
        }
    }

    fun openViewSavedAnswer(item: SavedAnswer) {
        viewingSavedAnswer.value = item
    }

    fun dismissViewSavedAnswer() {
        viewingSavedAnswer.value = null
    }

    fun openCreateSavedAnswer() {
        savedAnswerEditor.value = SavedAnswerEditorState()
    }

    /**
     * Like openEditNote, this hides the viewer first and carries id and createdAt into the draft.
     */
    fun openEditSavedAnswer(item: SavedAnswer) {
        viewingSavedAnswer.value = null
        savedAnswerEditor.value = SavedAnswerEditorState(
            id = item.id,
            question = item.question,
            answer = item.answer,
            category = item.category,
            createdAt = item.createdAt
        )
    }

    /**
     * Null arguments keep existing values, and any call clears validationError; this does nothing
     * while no saved-answer editor is open.
     */
    fun updateSavedAnswerEditor(
        question: String? = null,
        answer: String? = null,
        category: String? = null
    ) {
        savedAnswerEditor.update { current ->
            current?.copy(
                question = question ?: current.question,
                answer = answer ?: current.answer,
                category = category ?: current.category,
                validationError = null
            )
        }
    }

    fun dismissSavedAnswerEditor() {
        savedAnswerEditor.value = null
    }

    /**
     * The question and answer are required, and the category may be blank. The editor closes only
     * once saveAnswer succeeds.
     */
    fun saveSavedAnswer(validationErrorMessage: String) {
        val draft = savedAnswerEditor.value ?: return
        if (draft.question.isBlank() || draft.answer.isBlank()) {
            savedAnswerEditor.value = draft.copy(validationError = validationErrorMessage)
            return
        }

        viewModelScope.launch {
            val result = savedAnswerRepository.saveAnswer(
                SavedAnswer(
                    id = draft.id,
                    question = draft.question,
                    answer = draft.answer,
                    category = draft.category,
                    createdAt = draft.createdAt
                )
            )
            result.onSuccess {
                savedAnswerEditor.value = null
                actionError.value = null
            }.onFailure { throwable ->
                actionError.value = throwable.message ?: "Failed to save answer"
            }
        }
    }

    /**
     * Closes the saved-answer viewer only when it shows the deleted id; failures go to the shared
     * actionError.
     */
    fun deleteSavedAnswer(id: Long) {
        viewModelScope.launch {
            savedAnswerRepository.deleteSavedAnswer(id)
                .onSuccess {
                    if (viewingSavedAnswer.value?.id == id) {
                        viewingSavedAnswer.value = null
                    }
                }
                .onFailure { throwable ->
                    actionError.value = throwable.message ?: "Failed to delete saved answer"
                }
        }
    }

    /**
     * Creates the view model from the two repositories it holds, whatever modelClass is requested;
     * the result is cast to T without a check.
     */
    class Factory(
        private val noteRepository: NoteRepository,
        private val savedAnswerRepository: SavedAnswerRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MemoryVaultViewModel(noteRepository, savedAnswerRepository) as T
        }
    }
}
