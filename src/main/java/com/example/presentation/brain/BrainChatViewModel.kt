/*
 * Drives the study chat screen. Private MutableStateFlows hold the user's inputs; combine groups
 * them into CoreInputs, AttachmentState and offline search matches, then merges those with the
 * active conversation's messages into one uiState StateFlow. The public actions only write to
 * those flows, except sendPrompt, which lazily creates a conversation, stores the user message,
 * streams a reply from StudentAiService into generationState and stores the finished reply. One
 * stream job is tracked at a time, and sending, switching chats, starting a new chat or going
 * offline manually cancel it first.
 */
package com.example.presentation.brain

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.network.NetworkStatusProvider
import com.example.data.offline.OfflineStudentHelper
import com.example.domain.model.AppLanguage
import com.example.domain.model.AssistantMode
import com.example.domain.model.Conversation
import com.example.domain.model.ImageAttachment
import com.example.domain.model.Message
import com.example.domain.model.MessageRole
import com.example.domain.model.ModuleId
import com.example.domain.model.OfflineSearchMatch
import com.example.domain.model.SavedAnswer
import com.example.domain.model.StudentTutorMode
import com.example.domain.model.TtsUiState
import com.example.domain.repository.AiStreamChunk
import com.example.domain.repository.ConversationRepository
import com.example.domain.repository.NoteRepository
import com.example.domain.repository.PdfLoader
import com.example.domain.repository.SavedAnswerRepository
import com.example.domain.repository.StudentAiService
import com.example.domain.repository.TtsSpeaker
import com.example.domain.usecase.ObserveLanguageUseCase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Log tag for the failures caught in sendPrompt.
 */
private const val TAG = "BrainChatViewModel"

/**
 * transformLatest, used for activeMessagesFlow, is marked experimental in kotlinx.coroutines, so
 * the class opts in.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class BrainChatViewModel(
    internal val conversationRepository: ConversationRepository,
    private val noteRepository: NoteRepository,
    private val savedAnswerRepository: SavedAnswerRepository,
    private val studentAiService: StudentAiService,
    private val networkStatusProvider: NetworkStatusProvider,
    private val ttsSpeaker: TtsSpeaker,
    observeLanguageUseCase: ObserveLanguageUseCase,
    private val pdfLoader: PdfLoader? = null
) : ViewModel() {

    /**
     * Null means no chat is open: activeMessagesFlow then emits an empty list, and the next
     * sendPrompt creates a conversation through ensureActiveConversation.
     */
    internal val activeConversationId = MutableStateFlow<Long?>(null)
    /**
     * The user's own offline switch, kept apart from the real network status; both reach uiState
     * through CoreInputs.
     */
    private val manualOfflineMode = MutableStateFlow(false)
    private val tutorMode = MutableStateFlow(StudentTutorMode.GENERAL)
    /**
     * Composer text. sendPrompt clears it, and in ONLINE_AI mode appendVoiceTranscript appends to
     * it.
     */
    private val draftPrompt = MutableStateFlow("")
    private val chatSearchQuery = MutableStateFlow("")
    private val attachedImage = MutableStateFlow<ImageAttachment?>(null)
    /**
     * True only while attachImageFromUri waits on pdfLoader.
     */
    private val isLoadingImage = MutableStateFlow(false)
    private val imageError = MutableStateFlow<String?>(null)

    // Query for the offline search
    private val offlineSearchQuery = MutableStateFlow("")

    /**
     * Written only from this class and its stream collector. sendPrompt ignores new sends while it
     * is Loading or Streaming, and several actions reset it to Idle.
     */
    internal val generationState = MutableStateFlow<BrainGenerationState>(BrainGenerationState.Idle)
    /**
     * Result of treating the offline search text as arithmetic. It is null when the text does not
     * look like an expression or when the evaluation result is a failure.
     */
    private val offlineQuickMathResult = MutableStateFlow<String?>(null)
    private val lastSavedFeedback = MutableStateFlow<String?>(null)

    /**
     * Handle of the coroutine launched by sendPrompt, kept so that later actions can cancel a
     * running reply.
     */
    private var activeStreamJob: Job? = null

    init {
        viewModelScope.launch {
            conversationRepository.observeConversations().collect {
                // No conversation is opened or created here; one is created on the first prompt.
            }
        }
    }

    /**
     * transformLatest cancels the previous conversation's message collection whenever the id
     * changes, so messages from a chat the user has left never reach uiState.
     */
    private val activeMessagesFlow = activeConversationId.transformLatest { id ->
        if (id == null) {
            emit(emptyList<Message>())
        } else {
            emitAll(conversationRepository.observeMessages(id))
        }
    }

    // First group of base/core flows
    data class CoreInputs(
        val language: AppLanguage,
        val isOnline: Boolean,
        val manualOffline: Boolean,
        val mode: StudentTutorMode,
        val conversations: List<Conversation>
    )

    /**
     * combine emits nothing until each of the five sources has emitted once. After that, any
     * single emission yields a fresh CoreInputs built from the latest value of every source.
     */
    private val coreInputsFlow = combine(
        observeLanguageUseCase(),
        networkStatusProvider.isOnline,
        manualOfflineMode,
        tutorMode,
        conversationRepository.observeConversations(),
        ::CoreInputs
    )

    // Second group of flows
    data class AttachmentState(
        val chatSearch: String,
        val image: ImageAttachment?,
        val loadingImage: Boolean,
        val imgError: String?
    )

    /**
     * Same pattern as coreInputsFlow: four sources grouped into one AttachmentState, so uiState
     * reads them as one slot.
     */
    private val attachmentFlow = combine(
        chatSearchQuery,
        attachedImage,
        isLoadingImage,
        imageError,
        ::AttachmentState
    )

    /**
     * Re-runs searchLocalVault whenever the query, the notes, the saved answers or the
     * conversations change. The query is passed as typed, with no trimming.
     */
    private val offlineSearchFlow = combine(
        offlineSearchQuery,
        noteRepository.observeNotes(),
        savedAnswerRepository.observeSavedAnswers(),
        conversationRepository.observeConversations()
    ) { query, notes, answers, conversations ->
        OfflineStudentHelper.searchLocalVault(
            query = query,
            notes = notes,
            savedAnswers = answers,
            conversations = conversations
        )
    }

    /**
     * The list overload of combine hands the block an Array in list order, so each index cast
     * below must match this list; moving or adding a flow means renumbering them.
     * WhileSubscribed(5000) keeps the upstream alive for 5 seconds after the last subscriber
     * leaves. Until a subscriber starts it, uiState.value is the default BrainChatUiState(), and
     * the actions that read it see those defaults.
     */
    val uiState: StateFlow<BrainChatUiState> = combine(
        listOf(
            coreInputsFlow,
            activeConversationId,
            activeMessagesFlow,
            draftPrompt,
            generationState,
            offlineSearchQuery,
            offlineSearchFlow,
            offlineQuickMathResult,
            ttsSpeaker.state,
            lastSavedFeedback,
            attachmentFlow
        )
    ) { values ->
        val core = values[0] as CoreInputs
        val convId = values[1] as Long?
        val messages = values[2] as List<Message>
        val draft = values[3] as String
        val genState = values[4] as BrainGenerationState
        val searchQuery = values[5] as String
        // Casts to List types are unchecked under type erasure. A list of another element type
        // would pass here and fail only when an element is read.
        val searchMatches = values[6] as List<OfflineSearchMatch>
        val mathResult = values[7] as String?
        val speechState = values[8] as TtsUiState
        val savedFeedback = values[9] as String?
        val attach = values[10] as AttachmentState

        // attach supplies the chat search and image fields, and core supplies network, mode,
        // conversations and language.
        BrainChatUiState(
            isNetworkOnline = core.isOnline,
            manualOfflineMode = core.manualOffline,
            tutorMode = core.mode,
            conversations = core.conversations,
            activeConversationId = convId,
            messages = messages,
            draftPrompt = draft,
            chatSearchQuery = attach.chatSearch,
            attachedImage = attach.image,
            isLoadingImage = attach.loadingImage,
            imageError = attach.imgError,
            offlineSearchQuery = searchQuery,
            offlineQuickMathResult = mathResult,
            offlineMatches = searchMatches,
            generationState = genState,
            ttsState = speechState,
            lastSavedFeedback = savedFeedback,
            language = core.language
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = BrainChatUiState()
    )

    fun updateDraftPrompt(text: String) {
        draftPrompt.value = text
    }

    /**
     * Both parts are trimmed and joined with one space. For example, a draft of "  what is " and a
     * transcript of " osmosis " give "what is osmosis". A blank transcript returns without
     * changing anything.
     */
    fun appendVoiceTranscript(transcript: String) {
        val cleaned = transcript.trim()
        if (cleaned.isBlank()) return

        val existing = draftPrompt.value.trim()
        val combined = if (existing.isBlank()) cleaned else "$existing $cleaned"

        // Route to the draft or the offline search depending on the active mode
        if (uiState.value.activeMode == AssistantMode.ONLINE_AI) {
            draftPrompt.value = combined
        } else {
            // combined is built from draftPrompt, not from the current search text, so in offline
            // modes the search query becomes the draft plus the transcript.
            updateOfflineSearchQuery(combined)
        }
    }

    fun updateChatSearchQuery(query: String) {
        chatSearchQuery.value = query
    }

    /**
     * Without a pdfLoader this returns silently. Otherwise it shows loading, clears any earlier
     * error, then either stores the image or sets an error message, with a fixed English fallback
     * when the exception has no localized message.
     */
    fun attachImageFromUri(uriString: String) {
        val loader = pdfLoader ?: return
        viewModelScope.launch {
            isLoadingImage.value = true
            imageError.value = null
            val result = loader.loadImageFromUriString(uriString)
            if (result.isSuccess) {
                attachedImage.value = result.getOrThrow()
                isLoadingImage.value = false
            }
            // exceptionOrNull is null on success, so only one of the two branches runs for a given
            // result.
            result.exceptionOrNull()?.let { error ->
                isLoadingImage.value = false
                imageError.value = error.localizedMessage ?: "Failed to load selected image."
            }
        }
    }

    fun clearAttachedImage() {
        attachedImage.value = null
        imageError.value = null
    }

    fun clearImageError() {
        imageError.value = null
    }

    /**
     * Also decides whether the text is arithmetic. It counts as an expression if it contains any
     * of + - * / ^ ( ) or, once trimmed, starts with "sqrt". "2+3*4" goes to evaluateExpression,
     * and so does a hyphenated word such as "x-ray"; any failure result becomes null through
     * getOrNull.
     */
    fun updateOfflineSearchQuery(text: String) {
        offlineSearchQuery.value = text

        // Evaluate math expression or sqrt
        val looksLikeExpression = text.any { it in "+-*/^()" } || text.trim().startsWith("sqrt")
        offlineQuickMathResult.value = if (looksLikeExpression) {
            OfflineStudentHelper.evaluateExpression(text).getOrNull()
        } else null
    }

    fun selectTutorMode(mode: StudentTutorMode) {
        tutorMode.value = mode
    }

    /**
     * Turning offline on cancels any running reply and returns generationState to Idle. A
     * cancelled stream stores no partial assistant message. Turning it off changes only the flag.
     */
    fun setManualOfflineMode(offline: Boolean) {
        manualOfflineMode.value = offline
        if (offline) {
            activeStreamJob?.cancel()
            generationState.value = BrainGenerationState.Idle
        }
    }

    /**
     * Cancels the reply first and resets to Idle, so that text streamed for the previous chat is
     * not shown under the newly selected one. The chat search filter is also reset.
     */
    fun selectConversation(conversationId: Long) {
        activeStreamJob?.cancel()
        generationState.value = BrainGenerationState.Idle
        activeConversationId.value = conversationId
        chatSearchQuery.value = ""
    }

    /**
     * The title is one of two fixed defaults, chosen by the language currently in uiState.
     * ensureActiveConversation later replaces that default with the first prompt. If
     * createConversation fails, the active id stays as it was.
     */
    fun startNewConversation() {
        activeStreamJob?.cancel()
        generationState.value = BrainGenerationState.Idle
        chatSearchQuery.value = ""
        viewModelScope.launch {
            val currentLang = uiState.value.language
            val title = if (currentLang == AppLanguage.KANNADA) "ಹೊಸ ಅಧ್ಯಯನ ಸಂವಾದ" else "New Study Chat"
            conversationRepository.createConversation(
                Conversation(
                    moduleKey = ModuleId.BRAIN.routeKey,
                    title = title,
                    languageCode = currentLang.code
                )
            ).onSuccess { newConvId ->
                activeConversationId.value = newConvId
            }
        }
    }

    /**
     * The active id is cleared only after the delete call returns and only if the deleted chat was
     * the open one. That clearing makes activeMessagesFlow emit an empty list.
     */
    fun deleteConversation(conversationId: Long) {
        viewModelScope.launch {
            conversationRepository.deleteConversation(conversationId)
            if (activeConversationId.value == conversationId) {
                activeConversationId.value = null
            }
        }
    }

    /**
     * Order matters here. Empty input (no text and no image) is dropped first. In OFFLINE_BASIC
     * mode the text becomes an offline search. A send while a reply is Loading or Streaming is
     * ignored with the draft kept. Only then are the composer fields cleared and the stream
     * launched.
     */
    fun sendPrompt(overridePrompt: String? = null) {
        val attachment = attachedImage.value
        // overridePrompt wins over the draft. For example, "  hi " becomes "hi".
        var text = (overridePrompt ?: draftPrompt.value).trim()
        if (text.isBlank() && attachment == null) return

        val currentState = uiState.value
        if (currentState.activeMode == AssistantMode.OFFLINE_BASIC) {
            // Treat send in Basic Offline mode as a secondary search trigger!
            updateOfflineSearchQuery(text)
            draftPrompt.value = ""
            return
        }
        if (generationState.value is BrainGenerationState.Loading || generationState.value is BrainGenerationState.Streaming) return

        // An image sent without text gets a fixed instruction in the UI language, and that
        // instruction is both sent to the AI and stored.
        if (text.isBlank()) {
            text = if (currentState.language == AppLanguage.KANNADA) {
                "ಈ ಚಿತ್ರದಲ್ಲಿರುವ ಪ್ರಶ್ನೆ ಅಥವಾ ವಿಷಯವನ್ನು ಹಂತ ಹಂತವಾಗಿ ವಿವರಿಸಿ."
            } else {
                "Please explain the problem or concept shown in this image step by step."
            }
        }

        // The stored user message gets a marker line, while the AI receives plain text plus the
        // JPEG bytes. For example, displayName "page1.jpg" with text "solve" is stored as "[Image:
        // page1.jpg]\nsolve".
        val displayContent = if (attachment != null) {
            "[Image: ${attachment.displayName}]\n$text"
        } else {
            text
        }

        // Cleared before the coroutine starts, so a failed request does not restore the draft or
        // the image.
        draftPrompt.value = ""
        attachedImage.value = null
        imageError.value = null

        // The previous job is cancelled before its handle is overwritten, so only the newest job
        // remains tracked and cancellable.
        activeStreamJob?.cancel()
        activeStreamJob = viewModelScope.launch {
            generationState.value = BrainGenerationState.Loading
            try {
                // Lazily create the conversation only when the user actually sends their very first prompt
                val conversationId = ensureActiveConversation(text, currentState.language)
                // History is the snapshot taken before this prompt's message is added, so the
                // prompt is passed only once, as prompt.
                val history = currentState.messages

                conversationRepository.addMessage(
                    Message(
                        conversationId = conversationId,
                        role = MessageRole.USER,
                        content = displayContent
                    )
                )

                // Each Delta carries all text so far and replaces the streaming state; the
                // assistant message is stored only after the stream completes. Cancelling
                // mid-stream keeps the user message but stores no partial reply.
                var completeResponse = ""
                // attachedImageJpeg is null when no image was attached. currentState is the
                // snapshot taken when the user pressed send, so later mode or language changes do
                // not affect this request.
                studentAiService.streamChatReply(
                    history = history,
                    prompt = text,
                    tutorMode = currentState.tutorMode,
                    language = currentState.language,
                    attachedImageJpeg = attachment?.jpegBytes
                ).collect { chunk ->
                    when (chunk) {
                        is AiStreamChunk.Delta -> generationState.value =
                            BrainGenerationState.Streaming(chunk.accumulatedText, chunk.usingFallbackModel)
                        is AiStreamChunk.Completed -> completeResponse = chunk.fullText
                    }
                }

                // A blank or missing final text stores no assistant message. The state still
                // returns to Idle.
                if (completeResponse.isNotBlank()) {
                    conversationRepository.addMessage(
                        Message(
                            conversationId = conversationId,
                            role = MessageRole.ASSISTANT,
                            content = completeResponse
                        )
                    )
                }

                generationState.value = BrainGenerationState.Idle
            } catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException is a subclass of CancellationException, so this
                // catch must come before the next one; otherwise timeouts would be rethrown
                // instead of shown as an error.
                Log.e(TAG, "AI chat timed out", e)
                generationState.value = BrainGenerationState.Error(
                    if (currentState.language == AppLanguage.KANNADA) {
                        "ಸಂಪರ್ಕ ಸಮಯ ಮೀರಿದೆ. ದಯವಿಟ್ಟು ಮತ್ತೆ ಪ್ರಯತ್ನಿಸಿ."
                    } else {
                        "Request timed out. Please check your connection and try again."
                    }
                )
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer send, a chat switch, offline mode or
                // ViewModel clearing ends the coroutine without setting an Error state.
                throw e
            } catch (e: Exception) {
                // This also catches a failed createConversation, thrown by getOrThrow in
                // ensureActiveConversation. The exception's own message is shown when it is
                // non-blank; otherwise a fixed message in the UI language is used.
                Log.e(TAG, "AI chat failed", e)
                val message = if (currentState.language == AppLanguage.KANNADA) {
                    "ಈಗ AIVORA ಆನ್\u200cಲೈನ್ AI ಅನ್ನು ಸಂಪರ್ಕಿಸಲು ಸಾಧ್ಯವಾಗುತ್ತಿಲ್ಲ. ದಯವಿಟ್ಟು ಮತ್ತೆ ಪ್ರಯತ್ನಿಸಿ."
                } else {
                    "Unable to reach AIVORA online AI right now."
                }
                generationState.value = BrainGenerationState.Error(
                    e.localizedMessage?.takeIf { it.isNotBlank() } ?: message
                )
            }
        }
    }

    /**
     * When a chat is already open, its id is returned. If that chat still has one of the two
     * default titles from startNewConversation and no messages yet, it is first renamed to the
     * prompt's first 40 characters. With no open chat, a conversation with that title is created
     * and made active.
     */
    private suspend fun ensureActiveConversation(firstPrompt: String, language: AppLanguage): Long {
        val currentId = activeConversationId.value
        if (currentId != null) {
            // Looks the chat up in the uiState snapshot. If a newly created chat has not yet
            // reached the conversations list, conv is null and no rename happens.
            val conv = uiState.value.conversations.firstOrNull { it.id == currentId }
            if (conv != null && (conv.title == "New Study Chat" || conv.title == "ಹೊಸ ಅಧ್ಯಯನ ಸಂವಾದ") && uiState.value.messages.isEmpty()) {
                conversationRepository.updateConversation(
                    conv.copy(
                        title = firstPrompt.take(40),
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }
            return currentId
        }

        // take(40) cuts long prompts, so a 60-character prompt yields a 40-character title. For an
        // image-only send the title comes from the fixed image instruction.
        val newConvId = conversationRepository.createConversation(
            Conversation(
                moduleKey = ModuleId.BRAIN.routeKey,
                title = firstPrompt.take(40),
                languageCode = language.code
            )
        ).getOrThrow()
        // Setting the id switches activeMessagesFlow to the new chat's messages.
        activeConversationId.value = newConvId
        return newConvId
    }

    fun dismissError() {
        generationState.value = BrainGenerationState.Idle
    }

    /**
     * The question is the nearest USER message before this one. If the message is first, not found
     * (index 0 or -1), or has no USER message before it, the question falls back to the tutor mode
     * key with its first letter capitalized; for example, key "math" gives question "Math" and
     * category "MATH". The question is cut to 120 characters, and feedback is set only on success.
     */
    fun saveMessageToMemory(message: Message) {
        val currentMsgs = uiState.value.messages
        val messageIdx = currentMsgs.indexOfFirst { it.id == message.id }
        val userQuery = if (messageIdx > 0) {
            // Look backwards in message list for the last USER role message
            currentMsgs.subList(0, messageIdx).lastOrNull { it.role == MessageRole.USER }?.content
        } else null

        val fallbackQuery = userQuery ?: uiState.value.tutorMode.storageKey.replaceFirstChar { it.uppercase() }

        viewModelScope.launch {
            val result = savedAnswerRepository.saveAnswer(
                SavedAnswer(
                    question = fallbackQuery.take(120),
                    answer = message.content,
                    sourceModule = ModuleId.BRAIN.routeKey,
                    category = uiState.value.tutorMode.storageKey.uppercase()
                )
            )
            if (result.isSuccess) {
                lastSavedFeedback.value = if (uiState.value.language == AppLanguage.KANNADA) {
                    "Memory ಕೋಶದಲ್ಲಿ ಉಳಿಸಲಾಗಿದೆ"
                } else {
                    "Saved to Memory Vault"
                }
            }
        }
    }

    fun clearSavedFeedback() {
        lastSavedFeedback.value = null
    }

    /**
     * Speech ids take the form "brain_msg_<id>"; message 42 becomes "brain_msg_42". Tapping the
     * message that is speaking stops it, and any other tap speaks this message in the current UI
     * language.
     */
    fun toggleSpeakMessage(message: Message) {
        val curState = ttsSpeaker.state.value
        val targetId = "brain_msg_${message.id}"
        if (curState.isSpeaking && curState.activeSpeakId == targetId) {
            ttsSpeaker.stop()
        } else {
            ttsSpeaker.speak(targetId, message.content, uiState.value.language)
        }
    }

    fun stopSpeaking() {
        ttsSpeaker.stop()
    }

    /**
     * Holds the dependencies and passes them unchanged into a new BrainChatViewModel.
     */
    class Factory(
        private val conversationRepository: ConversationRepository,
        private val noteRepository: NoteRepository,
        private val savedAnswerRepository: SavedAnswerRepository,
        private val studentAiService: StudentAiService,
        private val networkStatusProvider: NetworkStatusProvider,
        private val ttsSpeaker: TtsSpeaker,
        private val observeLanguageUseCase: ObserveLanguageUseCase,
        private val pdfLoader: PdfLoader? = null
    ) : ViewModelProvider.Factory {
        /**
         * create returns a BrainChatViewModel whatever modelClass is requested. The cast to T
         * cannot be checked because of erasure, hence the suppression.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return BrainChatViewModel(
                conversationRepository = conversationRepository,
                noteRepository = noteRepository,
                savedAnswerRepository = savedAnswerRepository,
                studentAiService = studentAiService,
                networkStatusProvider = networkStatusProvider,
                ttsSpeaker = ttsSpeaker,
                observeLanguageUseCase = observeLanguageUseCase,
                pdfLoader = pdfLoader
            ) as T
        }
    }
}
