/*
 * The study lab view model, and the log tag it logs with.
 */
package com.example.presentation.lab

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.network.NetworkStatusProvider
import com.example.data.offline.OfflineStudentHelper
import com.example.data.pdf.StudyPdfGenerator
import com.example.domain.model.AppLanguage
import com.example.domain.model.AssistantMode
import com.example.domain.model.CareerSuggestionItem
import com.example.domain.model.ModuleId
import com.example.domain.model.Note
import com.example.domain.model.QuizAttempt
import com.example.domain.model.SavedAnswer
import com.example.domain.model.StudentTutorMode
import com.example.domain.model.StudyLabTab
import com.example.domain.model.StudyProgress
import com.example.domain.model.TtsUiState
import com.example.domain.repository.AiStreamChunk
import com.example.domain.repository.NoteRepository
import com.example.domain.repository.PdfLoader
import com.example.domain.repository.QuizAttemptRepository
import com.example.domain.repository.SavedAnswerRepository
import com.example.domain.repository.StudentAiService
import com.example.domain.repository.StudyMissionRepository
import com.example.domain.repository.StudyProgressRepository
import com.example.domain.repository.TtsSpeaker
import com.example.domain.usecase.ObserveLanguageUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val TAG = "StudyLabViewModel"

class StudyLabViewModel(
    private val studentAiService: StudentAiService,
    private val pdfLoader: PdfLoader,
    private val noteRepository: NoteRepository,
    private val savedAnswerRepository: SavedAnswerRepository,
    private val studyProgressRepository: StudyProgressRepository,
    private val networkStatusProvider: NetworkStatusProvider,
    private val ttsSpeaker: TtsSpeaker,
    observeLanguageUseCase: ObserveLanguageUseCase,
    private val studyPdfGenerator: StudyPdfGenerator? = null,
    private val quizAttemptRepository: QuizAttemptRepository? = null,
    private val studyMissionRepository: StudyMissionRepository? = null
) : ViewModel() {

    /**
     * Holds the user-driven state. uiState overlays language, connectivity, progress, TTS, quiz
     * attempts and the tab's offline cards on top of it.
     */
    internal val localState = MutableStateFlow(StudyLabUiState())
    /**
     * Tracks only the streaming AI tool job. Quiz, career and PDF launches are not cancelled
     * through it.
     */
    private var activeAiJob: Job? = null

    /**
     * Without a repository, the quiz state shows no attempts.
     */
    private val quizAttemptsFlow = quizAttemptRepository?.observeQuizAttempts() ?: flowOf(emptyList())

    /**
     * Combining six flows uses the array overload, so each value is read back by position and
     * cast. The flows must stay in this order, or the casts at the next lines pick up the wrong
     * values.
     */
    val uiState: StateFlow<StudyLabUiState> = combine(
        localState,
        observeLanguageUseCase(),
        networkStatusProvider.isOnline,
        studyProgressRepository.observeStudyProgress(),
        ttsSpeaker.state,
        quizAttemptsFlow
    ) { values ->
        val content = values[0] as StudyLabUiState
        val language = values[1] as AppLanguage
        val online = values[2] as Boolean
        val progress = values[3] as List<StudyProgress>
        val ttsState = values[4] as TtsUiState
        val attempts = values[5] as List<QuizAttempt>

        // These fields always come from the external flows, so any values written into localState
        // for them are overwritten here. Offline cards follow the selected tab; activeMode is
        // derived by the state from the two connectivity flags.
        content.copy(
            language = language,
            isNetworkOnline = online,
            studyProgressList = progress,
            ttsState = ttsState,
            quizState = content.quizState.copy(attempts = attempts),
            offlineCards = OfflineStudentHelper.offlineStudyCardsFor(content.selectedTab)
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = StudyLabUiState(offlineCards = OfflineStudentHelper.offlineStudyCardsFor(StudyLabTab.MATHS))
    )

    /**
     * Feedback from another tab is cleared when switching.
     */
    fun selectTab(tab: StudyLabTab) {
        localState.update { it.copy(selectedTab = tab, feedbackMessage = null) }
    }

    /**
     * Switching to offline stops any streaming AI answer and resets it to Idle, so late chunks
     * never appear in offline mode.
     */
    fun setManualOfflineMode(offline: Boolean) {
        localState.update { it.copy(manualOfflineMode = offline) }
        if (offline) {
            activeAiJob?.cancel()
            localState.update { it.copy(aiState = LabAiState.Idle) }
        }
    }

    // ── MATHS LAB ──
    fun updateMathPrompt(text: String) {
        localState.update { it.copy(mathPrompt = text) }
    }

    /**
     * Editing clears the old error but keeps the last result until the next evaluation.
     */
    fun updateOfflineExpression(text: String) {
        localState.update { it.copy(offlineExpressionInput = text, offlineExpressionError = null) }
    }

    /**
     * A null argument keeps that coefficient, so one field can be edited at a time.
     */
    fun updateQuadratic(a: String? = null, b: String? = null, c: String? = null) {
        localState.update {
            it.copy(
                quadA = a ?: it.quadA,
                quadB = b ?: it.quadB,
                quadC = c ?: it.quadC
            )
        }
    }

    fun evaluateOfflineExpression() {
        val currentState = localState.value
        val result = OfflineStudentHelper.evaluateExpression(currentState.offlineExpressionInput)
        result.onSuccess { value ->
            localState.update { it.copy(offlineExpressionResult = value, offlineExpressionError = null) }
        }.onFailure { error ->
            localState.update { it.copy(offlineExpressionResult = null, offlineExpressionError = error.localizedMessage ?: "Invalid math expression") }
        }
    }

    fun solveOfflineQuadratic() {
        val currentState = localState.value
        val a = currentState.quadA.toDoubleOrNull()
        val b = currentState.quadB.toDoubleOrNull()
        val c = currentState.quadC.toDoubleOrNull()

        // Blank or non-numeric coefficients produce a message, and the solver is not called.
        if (a != null && b != null && c != null) {
            val res = OfflineStudentHelper.solveQuadratic(a, b, c)
            localState.update { it.copy(quadResult = res) }
        } else {
            localState.update { it.copy(quadResult = "Please enter valid numbers for a, b, and c.") }
        }
    }

    // ── WRITING LAB ──
    fun updateWritingPrompt(text: String) {
        localState.update { it.copy(writingPrompt = text) }
    }

    // ── CODING LAB ──
    fun updateCodingPrompt(text: String) {
        localState.update { it.copy(codingPrompt = text) }
    }

    // ── PDF LAB ──
    fun updatePdfPrompt(text: String) {
        localState.update { it.copy(pdfPrompt = text) }
    }

    fun loadPdfFromUri(uriString: String) {
        viewModelScope.launch {
            localState.update { it.copy(isLoadingPdf = true, pdfError = null) }
            pdfLoader.loadPdfFromUriString(uriString, 5).onSuccess { attachment ->
                localState.update {
                    it.copy(
                        isLoadingPdf = false,
                        pdfAttachment = attachment,
                        pdfError = null
                    )
                }
            }.onFailure { error ->
                localState.update {
                    it.copy(
                        isLoadingPdf = false,
                        pdfError = error.localizedMessage ?: "Failed to read PDF file."
                    )
                }
            }
        }
    }

    /**
     * The preview index refers to the removed attachment's pages, so it is closed along with it.
     */
    fun clearPdfAttachment() {
        localState.update {
            it.copy(pdfAttachment = null, pdfError = null, pdfTools = it.pdfTools.copy(previewPageIndex = null))
        }
    }

    fun openPdfPagePreview(index: Int) {
        localState.update { it.copy(pdfTools = it.pdfTools.copy(previewPageIndex = index)) }
    }

    fun dismissPdfPagePreview() {
        localState.update { it.copy(pdfTools = it.pdfTools.copy(previewPageIndex = null)) }
    }

    /**
     * A blank prefill keeps the title and body already typed, so reopening the dialog without a
     * prefill does not wipe the draft.
     */
    fun openCreatePdfDialog(prefillTitle: String = "", prefillBody: String = "") {
        localState.update {
            val tools = it.pdfTools
            it.copy(
                pdfTools = tools.copy(
                    isCreateDialogOpen = true,
                    createTitle = prefillTitle.ifBlank { tools.createTitle },
                    createBody = prefillBody.ifBlank { tools.createBody }
                )
            )
        }
    }

    fun dismissCreatePdfDialog() {
        localState.update { it.copy(pdfTools = it.pdfTools.copy(isCreateDialogOpen = false)) }
    }

    fun updateCreatePdfFields(title: String? = null, body: String? = null) {
        localState.update {
            it.copy(
                pdfTools = it.pdfTools.copy(
                    createTitle = title ?: it.pdfTools.createTitle,
                    createBody = body ?: it.pdfTools.createBody
                )
            )
        }
    }

    fun generateStudyPdf() {
        val generator = studyPdfGenerator ?: return
        val tools = localState.value.pdfTools
        // Nothing happens without a generator, with a blank body, or while a PDF is already being
        // generated.
        if (tools.createBody.isBlank() || tools.isGeneratingPdf) return

        viewModelScope.launch {
            localState.update { it.copy(pdfTools = it.pdfTools.copy(isGeneratingPdf = true), pdfError = null) }
            // The title and body come from the snapshot taken at tap time, so edits made during
            // generation do not reach this PDF.
            val title = tools.createTitle.ifBlank { "AIVORA Study Sheet" }
            val subtitle = "Student Notes • ${uiState.value.language.nativeLabel}"
            generator.createStudyPdf(title, subtitle, tools.createBody)
                .onSuccess { uri ->
                    localState.update {
                        it.copy(
                            pdfTools = it.pdfTools.copy(
                                isGeneratingPdf = false,
                                isCreateDialogOpen = false,
                                generatedPdfUri = uri.toString()
                            )
                        )
                    }
                }
                .onFailure { error ->
                    localState.update {
                        it.copy(
                            pdfTools = it.pdfTools.copy(isGeneratingPdf = false),
                            pdfError = error.localizedMessage ?: "Unable to create PDF."
                        )
                    }
                }
        }
    }

    fun clearGeneratedPdfUri() {
        localState.update { it.copy(pdfTools = it.pdfTools.copy(generatedPdfUri = null)) }
    }

    // ── QUIZ / FLASHCARD ──
    fun updateQuizTopic(topic: String) {
        localState.update { it.copy(quizState = it.quizState.copy(topicInput = topic, errorMessage = null)) }
    }

    fun generateQuizOnline() {
        val language = uiState.value.language
        val topic = localState.value.quizState.topicInput.trim()
        if (topic.isBlank()) return

        // In offline mode the starter quiz is loaded and no service call is made. A blank topic
        // does nothing, even offline.
        if (uiState.value.activeMode == AssistantMode.OFFLINE_BASIC) {
            loadOfflineStarterQuiz()
            return
        }

        viewModelScope.launch {
            // A new quiz resets every progress field, so no answers or flips carry over from the
            // previous payload.
            localState.update { it.copy(quizState = it.quizState.copy(isGenerating = true, errorMessage = null)) }
            studentAiService.generateQuizAndFlashcards(topic = topic, questionCount = 5, language = language)
                .onSuccess { payload ->
                    val sanitizedPayload = payload.copy(
                        questions = payload.questions
                            .filter { it.options.isNotEmpty() }
                            .map { question ->
                                question.copy(correctIndex = question.correctIndex.coerceIn(0, question.options.lastIndex))
                            }
                    )
                    localState.update {
                        it.copy(
                            quizState = it.quizState.copy(
                                isGenerating = false,
                                payload = sanitizedPayload,
                                currentQuestionIndex = 0,
                                selectedOptionIndex = null,
                                isAnswerChecked = false,
                                correctCount = 0,
                                isFinished = false,
                                flippedFlashcards = emptySet(),
                                errorMessage = null
                            )
                        )
                    }
                }
                .onFailure { error ->
                    localState.update {
                        it.copy(
                            quizState = it.quizState.copy(
                                isGenerating = false,
                                errorMessage = error.localizedMessage ?: "Unable to generate quiz right now."
                            )
                        )
                    }
                }
        }
    }

    fun loadOfflineStarterQuiz() {
        val language = uiState.value.language
        val offlinePayload = OfflineStudentHelper.offlineStarterQuiz(language)
        localState.update {
            it.copy(
                quizState = it.quizState.copy(
                    isGenerating = false,
                    payload = offlinePayload,
                    currentQuestionIndex = 0,
                    selectedOptionIndex = null,
                    isAnswerChecked = false,
                    correctCount = 0,
                    isFinished = false,
                    flippedFlashcards = emptySet(),
                    errorMessage = null
                )
            )
        }
    }

    fun selectQuizOption(optionIndex: Int) {
        val current = localState.value.quizState
        // The choice is locked once the answer has been checked.
        if (current.isAnswerChecked) return
        val questions = current.payload?.questions
        val currentQuestion = questions?.getOrNull(current.currentQuestionIndex)
        // Out-of-range indices are rejected only when a current question exists. With no payload,
        // any index is stored.
        if (currentQuestion != null && optionIndex !in currentQuestion.options.indices) return
        localState.update {
            it.copy(quizState = it.quizState.copy(selectedOptionIndex = optionIndex))
        }
    }

    fun checkQuizAnswer() {
        val current = localState.value.quizState
        val payload = current.payload ?: return
        val selected = current.selectedOptionIndex ?: return
        // An already checked answer returns here, so correctCount cannot be incremented twice for
        // one question.
        if (current.isAnswerChecked) return

        val currentQuestion = payload.questions.getOrNull(current.currentQuestionIndex) ?: return
        if (currentQuestion.options.isEmpty()) return
        // The offline starter quiz is not sanitised like the online payload, so the correct index
        // is clamped again here.
        val safeCorrectIndex = currentQuestion.correctIndex.coerceIn(0, currentQuestion.options.lastIndex)
        val isCorrect = selected == safeCorrectIndex
        localState.update {
            it.copy(
                quizState = current.copy(
                    isAnswerChecked = true,
                    correctCount = current.correctCount + if (isCorrect) 1 else 0
                )
            )
        }
    }

    fun nextQuizQuestion() {
        val current = localState.value.quizState
        val payload = current.payload ?: return
        // On the last question, the quiz is marked finished and the result is stored. With an
        // empty question list, 0 >= 0 finishes at once.
        if (current.currentQuestionIndex + 1 >= payload.questions.size) {
            localState.update { it.copy(quizState = current.copy(isFinished = true)) }
            
            // Record attempt and progress in the background
            val totalQuestions = payload.questions.size.coerceAtLeast(1)
            val score = (current.correctCount * 100 / totalQuestions).coerceIn(0, 100)
            viewModelScope.launch {
                // The attempt stores the raw correct count, while progress below stores the
                // percentage. Study time is counted as 2 minutes per question, so 5 questions give
                // 10. The save results are not checked.
                quizAttemptRepository?.saveQuizAttempt(
                    QuizAttempt(
                        topic = payload.topic,
                        score = current.correctCount,
                        totalQuestions = totalQuestions
                    )
                )
                studyProgressRepository.saveStudyProgress(
                    StudyProgress(
                        topic = "Quiz: ${payload.topic}".take(80),
                        subject = "Quiz",
                        progressPercent = score,
                        minutesStudied = totalQuestions * 2
                    )
                )
            }
        } else {
            localState.update {
                it.copy(
                    quizState = current.copy(
                        currentQuestionIndex = current.currentQuestionIndex + 1,
                        selectedOptionIndex = null,
                        isAnswerChecked = false
                    )
                )
            }
        }
    }

    /**
     * Toggles membership in the flipped set. The index is not checked against the flashcards.
     */
    fun toggleFlashcard(index: Int) {
        localState.update {
            val current = it.quizState.flippedFlashcards
            val nextSet = if (current.contains(index)) current - index else current + index
            it.copy(quizState = it.quizState.copy(flippedFlashcards = nextSet))
        }
    }

    /**
     * Only the quiz run is cleared. topicInput, errorMessage and isGenerating are kept.
     */
    fun resetQuiz() {
        localState.update {
            it.copy(
                quizState = it.quizState.copy(
                    payload = null,
                    currentQuestionIndex = 0,
                    selectedOptionIndex = null,
                    isAnswerChecked = false,
                    correctCount = 0,
                    isFinished = false,
                    flippedFlashcards = emptySet()
                )
            )
        }
    }

    // ── CAREER ADVISOR ──
    fun updateCareerInput(text: String) {
        localState.update { it.copy(careerState = it.careerState.copy(interestsInput = text, errorMessage = null)) }
    }

    fun generateCareerPlanOnline() {
        val language = uiState.value.language
        val interests = localState.value.careerState.interestsInput.trim()
        if (interests.isBlank()) return

        if (uiState.value.activeMode == AssistantMode.OFFLINE_BASIC) {
            loadOfflineCareerBlueprint()
            return
        }

        viewModelScope.launch {
            localState.update { it.copy(careerState = it.careerState.copy(isGenerating = true, errorMessage = null)) }
            studentAiService.generateCareerGuidance(interestsAndGrade = interests, language = language)
                .onSuccess { payload ->
                    localState.update {
                        it.copy(careerState = it.careerState.copy(isGenerating = false, plan = payload, errorMessage = null))
                    }
                }
                .onFailure { error ->
                    localState.update {
                        it.copy(
                            careerState = it.careerState.copy(
                                isGenerating = false,
                                errorMessage = error.localizedMessage ?: "Unable to load career plan right now."
                            )
                        )
                    }
                }
        }
    }

    fun loadOfflineCareerBlueprint() {
        val language = uiState.value.language
        val blueprint = OfflineStudentHelper.offlineCareerGuidance(language)
        localState.update {
            it.copy(careerState = it.careerState.copy(isGenerating = false, plan = blueprint, errorMessage = null))
        }
    }

    fun addCareerPathToMissions(item: CareerSuggestionItem) {
        // Without a mission repository this is a no-op. The feedback language is read when the
        // save finishes.
        val repo = studyMissionRepository ?: return
        viewModelScope.launch {
            addCareerPathToMissions(item, repo, this@StudyLabViewModel)
        }
    }

    // ── EXECUTION OF AI TOOLS ──
    fun runMathsAi(actionPrefix: String) {
        val currentProblem = localState.value.mathPrompt.trim()
        if (currentProblem.isBlank()) return
        // The action text comes first, then a blank line, then the labelled problem.
        runAiTool(StudentTutorMode.MATHS, "$actionPrefix\n\nProblem:\n$currentProblem")
    }

    fun runWritingAi(actionPrefix: String) {
        val text = localState.value.writingPrompt.trim()
        if (text.isBlank()) return
        runAiTool(StudentTutorMode.WRITING, "$actionPrefix\n\nText:\n$text")
    }

    fun runCodingAi(actionPrefix: String) {
        val code = localState.value.codingPrompt.trim()
        if (code.isBlank()) return
        runAiTool(StudentTutorMode.CODING, "$actionPrefix\n\nCode / Question:\n$code")
    }

    /**
     * Without an attachment nothing is sent. The prompt reads like "Summarise\nPDF Filename: a.pdf
     * (3 of 12 pages attached)". Only the rendered page images go with it.
     */
    fun runPdfAi(actionPrefix: String) {
        val attachment = localState.value.pdfAttachment ?: return
        val userQuestion = localState.value.pdfPrompt.trim()
        
        val promptBuilder = StringBuilder()
        promptBuilder.append(actionPrefix)
        promptBuilder.append("\nPDF Filename: ${attachment.displayName} (")
        promptBuilder.append("${attachment.totalPagesRendered} of ${attachment.pageCount}")
        promptBuilder.append(" pages attached)")
        if (userQuestion.isNotBlank()) {
            promptBuilder.append("\n\nStudent Question: $userQuestion")
        }
        
        val finalPrompt = promptBuilder.toString()
        runAiTool(StudentTutorMode.PDF, finalPrompt, attachment.pageJpegs)
    }

    private fun runAiTool(
        tutorMode: StudentTutorMode,
        prompt: String,
        imagesJpeg: List<ByteArray> = emptyList()
    ) {
        val language = uiState.value.language
        // In offline mode only an error is shown. activeAiJob is left untouched, and nothing is
        // sent.
        if (uiState.value.activeMode == AssistantMode.OFFLINE_BASIC) {
            localState.update {
                it.copy(
                    aiState = LabAiState.Error(
                        if (language == AppLanguage.KANNADA) "ಆನ್\u200cಲೈನ್ AI ಲಭ್ಯವಿಲ್ಲ. ಆಫ್\u200cಲೈನ್ ಸಾಧನಗಳು ಅಥವಾ Memory ಬಳಸಿ."
                        else "Offline Basic Mode is active. Switch online to use live Gemini study assistance."
                    )
                )
            }
            return
        }

        // Only one stream may write aiState at a time, so any running job is cancelled before a
        // new one starts.
        activeAiJob?.cancel()
        activeAiJob = viewModelScope.launch {
            localState.update { it.copy(aiState = LabAiState.Loading) }
            try {
                var finalText: String? = null
                var modelUsed: String? = null

                studentAiService.streamStudyTool(
                    tutorMode = tutorMode,
                    prompt = prompt,
                    language = language,
                    attachedImagesJpeg = imagesJpeg
                ).collect { chunk ->
                    when (chunk) {
                        // Deltas carry the accumulated text, so each update overwrites the shown
                        // text rather than appending to it.
                        is AiStreamChunk.Delta -> localState.update {
                            it.copy(aiState = LabAiState.Streaming(chunk.accumulatedText, chunk.usingFallbackModel))
                        }
                        is AiStreamChunk.Completed -> {
                            finalText = chunk.fullText
                            modelUsed = chunk.modelUsed
                        }
                    }
                }

                // After the stream completes, a Success with the final text replaces the streamed
                // one. If no Completed chunk arrived, this is a Success with an empty text.
                localState.update {
                    it.copy(
                        aiState = LabAiState.Success(
                            text = finalText.orEmpty(),
                            modelUsed = modelUsed.orEmpty()
                        )
                    )
                }
            } catch (e: TimeoutCancellationException) {
                Log.e(TAG, "Lab AI timed out", e)
                localState.update {
                    it.copy(
                        aiState = LabAiState.Error(
                            if (language == AppLanguage.KANNADA) "ಸಮಯ ಮೀರಿದೆ. ದಯವಿಟ್ಟು ಮತ್ತೆ ಪ್ರಯತ್ನಿಸಿ." else "Request timed out. Please try again."
                        )
                    )
                }
            } catch (e: Exception) {
                // Cancellation from setManualOfflineMode, dismissAiResult or a newer runAiTool
                // call must end the job quietly. It is rethrown so it never turns into an Error
                // state.
                if (e is kotlinx.coroutines.CancellationException) throw e
                Log.e(TAG, "Lab AI failed", e)
                localState.update {
                    it.copy(aiState = LabAiState.Error(e.localizedMessage ?: "Failed to generate study assistance."))
                }
            }
        }
    }

    fun dismissAiResult() {
        activeAiJob?.cancel()
        localState.update { it.copy(aiState = LabAiState.Idle) }
    }

    // ── SAVES & NOTES ──
    fun saveAiResultToMemory(title: String, answer: String, category: String) {
        viewModelScope.launch {
            // A blank title falls back to the category and is cut to 120 characters. Feedback
            // appears only on a successful save.
            val cleanTitle = title.ifBlank { category }.take(120)
            val answerEntry = SavedAnswer(
                question = cleanTitle,
                answer = answer,
                sourceModule = ModuleId.LAB.routeKey,
                category = category
            )
            savedAnswerRepository.saveAnswer(answerEntry).onSuccess {
                localState.update {
                    it.copy(
                        feedbackMessage = if (uiState.value.language == AppLanguage.KANNADA) "Memory ಕೋಶದಲ್ಲಿ ಉಳಿಸಲಾಗಿದೆ" else "Saved to Memory Vault"
                    )
                }
            }
        }
    }

    fun saveDraftAsNote(title: String, content: String, tag: String) {
        if (content.isBlank()) return
        viewModelScope.launch {
            // A blank title falls back to the tag and is cut to 80 characters.
            val safeTitle = title.ifBlank { tag }.take(80)
            val noteEntry = Note(
                title = safeTitle,
                content = content,
                tag = tag
            )
            noteRepository.saveNote(noteEntry).onSuccess {
                localState.update {
                    it.copy(
                        feedbackMessage = if (uiState.value.language == AppLanguage.KANNADA) "ಟಿಪ್ಪಣಿಯಾಗಿ ಉಳಿಸಲಾಗಿದೆ" else "Saved to Notes"
                    )
                }
            }
        }
    }

    // ── TTS SPEAKS ──
    fun toggleSpeakText(id: String, text: String) {
        val tts = ttsSpeaker.state.value
        // Tapping the item that is currently speaking stops it. Any other id starts speaking that
        // text.
        if (tts.isSpeaking && tts.activeSpeakId == id) {
            ttsSpeaker.stop()
        } else {
            ttsSpeaker.speak(id, text, uiState.value.language)
        }
    }

    // ── STUDY PROGRESS ──
    fun updateProgressInputs(topic: String? = null, subject: String? = null, percent: Int? = null, minutes: String? = null) {
        localState.update {
            it.copy(
                progressTopicInput = topic ?: it.progressTopicInput,
                progressSubjectInput = subject ?: it.progressSubjectInput,
                progressPercentInput = percent ?: it.progressPercentInput,
                progressMinutesInput = minutes ?: it.progressMinutesInput
            )
        }
    }

    /**
     * A blank topic saves nothing. The subject defaults to "General" and the percent is clamped to
     * 0..100. The minutes are parsed, so "0" becomes 1 and "abc" becomes 20.
     */
    fun saveStudyProgressEntry() {
        val currentState = localState.value
        val cleanTopic = currentState.progressTopicInput.trim()
        if (cleanTopic.isBlank()) return

        viewModelScope.launch {
            val progressEntry = StudyProgress(
                topic = cleanTopic,
                subject = currentState.progressSubjectInput.trim().ifBlank { "General" },
                progressPercent = currentState.progressPercentInput.coerceIn(0, 100),
                minutesStudied = currentState.progressMinutesInput.toIntOrNull()?.coerceAtLeast(1) ?: 20
            )
            // Only topic and subject are cleared on success. Percent and minutes stay for the next
            // entry. A failed save changes nothing.
            studyProgressRepository.saveStudyProgress(progressEntry).onSuccess {
                localState.update {
                    it.copy(
                        progressTopicInput = "",
                        progressSubjectInput = "",
                        feedbackMessage = if (uiState.value.language == AppLanguage.KANNADA) "ಅಧ್ಯಯನ ಪ್ರಗತಿ ಉಳಿಸಲಾಗಿದೆ" else "Study progress recorded"
                    )
                }
            }
        }
    }

    fun deleteStudyProgressEntry(id: Long) {
        viewModelScope.launch {
            studyProgressRepository.deleteStudyProgress(id)
        }
    }

    fun clearFeedback() {
        localState.update { it.copy(feedbackMessage = null) }
    }

    class Factory(
        private val studentAiService: StudentAiService,
        private val pdfLoader: PdfLoader,
        private val noteRepository: NoteRepository,
        private val savedAnswerRepository: SavedAnswerRepository,
        private val studyProgressRepository: StudyProgressRepository,
        private val networkStatusProvider: NetworkStatusProvider,
        private val ttsSpeaker: TtsSpeaker,
        private val observeLanguageUseCase: ObserveLanguageUseCase,
        private val studyPdfGenerator: StudyPdfGenerator? = null,
        private val quizAttemptRepository: QuizAttemptRepository? = null,
        private val studyMissionRepository: StudyMissionRepository? = null
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is not checked, and this factory only builds StudyLabViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return StudyLabViewModel(
                studentAiService = studentAiService,
                pdfLoader = pdfLoader,
                noteRepository = noteRepository,
                savedAnswerRepository = savedAnswerRepository,
                studyProgressRepository = studyProgressRepository,
                networkStatusProvider = networkStatusProvider,
                ttsSpeaker = ttsSpeaker,
                observeLanguageUseCase = observeLanguageUseCase,
                studyPdfGenerator = studyPdfGenerator,
                quizAttemptRepository = quizAttemptRepository,
                studyMissionRepository = studyMissionRepository
            ) as T
        }
    }
}
