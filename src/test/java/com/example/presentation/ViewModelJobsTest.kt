/*
 * Robolectric tests that exercise the screen view models without any UI: the Brain chat online and
 * offline, the Study Lab calculator, quadratic solver, quiz and career plan, the note editor,
 * reminders, voice settings and a failing speech engine. Each test builds its view model into a
 * ViewModelStore and keeps its uiState collected from a MainScope. Because work finishes on
 * database threads and the main looper, tests poll with await. Cancelling the scope and clearing
 * the store in tearDown ends that shared state before the next test builds a new container.
 */
package com.example.presentation

import android.app.AlarmManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.example.di.AivoraAppContainer
import com.example.domain.model.AppLanguage
import com.example.domain.model.AssistantMode
import com.example.domain.model.MessageRole
import com.example.domain.model.Note
import com.example.presentation.brain.BrainChatViewModel
import com.example.presentation.brain.BrainGenerationState
import com.example.presentation.future.FutureRemindersViewModel
import com.example.presentation.lab.StudyLabViewModel
import com.example.presentation.memory.MemoryVaultViewModel
import com.example.presentation.voice.VoiceStudioViewModel
import com.example.ui.localization.AivoraLocalization
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

/**
 * Each view model is built through its Factory from the container's parts, as MainActivity builds
 * it, with its uiState collected as a screen would; results are read from the state and the store.
 */
@RunWith(RobolectricTestRunner::class)
class ViewModelJobsTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val container = AivoraAppContainer(app)
    /**
     * Owns the view models built in a test; clear() in tearDown calls their onCleared.
     */
    private val store = ViewModelStore()
    /**
     * MainScope dispatches on the main looper, so the collectors it launches only make progress
     * when that looper is idled.
     */
    private val screen = MainScope()

    @After
    fun tearDown() {
        // Stops the collectors first so they no longer react while the view models are cleared.
        screen.cancel()
        store.clear()
        // A DataStore edit made from a view model runs its transform back on the main thread, and
        // the process-wide DataStore waits for it. Queued main-thread work must run (and end
        // cancelled) before Robolectric clears the looper, or the next test's edit hangs.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Within one test, a second call for the same type returns the view model already in the
     * store, not a new one.
     */
    private inline fun <reified T : ViewModel> build(factory: ViewModelProvider.Factory): T =
        ViewModelProvider(store, factory)[T::class.java]

    /**
     * Launches an empty collector that stays attached for the whole test, as a visible screen
     * would keep it, and hands back the same StateFlow for reading.
     */
    private fun <S> watch(state: StateFlow<S>): StateFlow<S> = state.also { screen.launch { it.collect {} } }

    /**
     * Blocks for the first emission only, giving a snapshot of the stored data.
     */
    private fun <T> read(flow: Flow<T>): T = runBlocking { flow.first() }

    /** Runs the main looper and waits for the database threads until [done] holds. */
    private fun await(what: String, done: () -> Boolean) {
        // Same polling as elsewhere, with a 10 second limit and a 20 ms sleep between idles of the
        // main looper.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The arguments follow the Factory's parameter order; any change to that constructor must be
     * mirrored here.
     */
    private fun brainChat() = build<BrainChatViewModel>(
        BrainChatViewModel.Factory(
            container.conversationRepository, container.noteRepository, container.savedAnswerRepository,
            container.studentAiService, container.networkStatusProvider, container.ttsSpeaker,
            container.observeLanguageUseCase, container.pdfLoader,
        )
    )

    private fun studyLab() = build<StudyLabViewModel>(
        StudyLabViewModel.Factory(
            container.studentAiService, container.pdfLoader, container.noteRepository, container.savedAnswerRepository,
            container.studyProgressRepository, container.networkStatusProvider, container.ttsSpeaker,
            container.observeLanguageUseCase, container.studyPdfGenerator, container.quizAttemptRepository,
            container.studyMissionRepository,
        )
    )

    @Test
    fun chatPromptStoresBothMessagesAndTitlesTheNewConversation() {
        // Reports Wi-Fi with internet on the active network before the view model is built, so it
        // can pick the online mode.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        val vm = brainChat()
        val state = watch(vm.uiState)
        // Sending before the online mode shows up would route the prompt down the offline path.
        await("online mode") { state.value.activeMode == AssistantMode.ONLINE_AI }

        val prompt = "Explain osmosis in plant roots for my biology exam"
        vm.updateDraftPrompt(prompt)
        vm.sendPrompt()
        // Both the user and assistant messages must be present, and generation must be back to
        // Idle, before the stored data is read.
        await("the reply") { state.value.messages.size == 2 && state.value.generationState == BrainGenerationState.Idle }

        val conversation = read(container.conversationRepository.observeConversations())
            .single { it.id == state.value.activeConversationId }
        // The conversation is titled by the prompt cut to 40 characters: this 50-character prompt
        // becomes "Explain osmosis in plant roots for my bi".
        assertEquals(prompt.take(40), conversation.title)
        assertEquals("brain", conversation.moduleKey)
        val messages = read(container.conversationRepository.observeMessages(conversation.id))
        assertEquals(listOf(MessageRole.USER, MessageRole.ASSISTANT), messages.map { it.role })
        assertEquals(prompt, messages[0].content)
        // The reply is passed as the failure message so that a mismatch shows what was actually
        // answered.
        assertTrue(messages[1].content, messages[1].content.contains("osmosis in plant roots"))
    }

    @Test
    fun offlineModeAnswersQuickMathsAndFindsASavedNote() {
        // The note is stored before the view model exists, so the offline search has to find it in
        // the database.
        runBlocking { container.noteRepository.saveNote(Note(title = "Mitochondria", content = "Powerhouse of the cell", tag = "biology")) }
        val vm = brainChat()
        val state = watch(vm.uiState)
        vm.setManualOfflineMode(true)
        await("offline mode") { state.value.manualOfflineMode }

        vm.updateDraftPrompt("(12 + 8) * 3 / 4")
        vm.sendPrompt()
        // Operator precedence and parentheses are checked: (12 + 8) * 3 / 4 is 20 * 3 / 4 = 60 / 4
        // = 15.
        await("the maths answer") { state.value.offlineQuickMathResult == "15" }
        vm.updateDraftPrompt("powerhouse cell")
        vm.sendPrompt()
        // The query words come from the note's content rather than its title, yet the match is
        // reported by title.
        await("the note") { state.value.offlineMatches.any { it.title == "Mitochondria" } }
    }

    @Test
    fun labCalculatorAndQuadraticSolverGiveResultsAndABadExpressionAnError() {
        val vm = studyLab()
        val state = watch(vm.uiState)
        // Both requests are made before any waiting; only the expression result is awaited, and
        // the quadratic result is asserted directly afterwards.
        vm.updateOfflineExpression("2 + 3 * 4")
        vm.evaluateOfflineExpression()
        vm.updateQuadratic(a = "1", b = "-5", c = "6")
        vm.solveOfflineQuadratic()
        // Multiplication binds first: 2 + 3 * 4 = 2 + 12 = 14.
        await("the result") { state.value.offlineExpressionResult == "14" }
        // x² − 5x + 6 factors as (x − 3)(x − 2), so the larger root is listed first.
        assertTrue(state.value.quadResult.orEmpty(), state.value.quadResult.orEmpty().contains("x₁ = 3, x₂ = 2"))

        vm.updateOfflineExpression("4 + # 2")
        vm.evaluateOfflineExpression()
        // The stray "#" must produce an error, and the earlier result of 14 must be cleared rather
        // than left in place.
        await("the error") { state.value.offlineExpressionError != null }
        assertNull(state.value.offlineExpressionResult)
    }

    @Test
    fun finishingAQuizSavesTheAttemptAndAProgressEntry() {
        val vm = studyLab()
        val state = watch(vm.uiState)
        vm.loadOfflineStarterQuiz()
        await("the quiz") { state.value.quizState.payload != null }
        val payload = state.value.quizState.payload!!
        // The first answer is wrong, the rest right.
        payload.questions.forEachIndexed { i, question ->
            vm.selectQuizOption(if (i == 0) (question.correctIndex + 1) % question.options.size else question.correctIndex)
            vm.checkQuizAnswer()
            vm.nextQuizQuestion()
        }
        val total = payload.questions.size
        await("the attempt") { state.value.quizState.attempts.any { it.topic == payload.topic } }
        assertTrue(state.value.quizState.isFinished)
        val attempt = state.value.quizState.attempts.single { it.topic == payload.topic }
        // One wrong answer out of the total gives a score of total − 1.
        assertEquals(total - 1, attempt.score)
        assertEquals(total, attempt.totalQuestions)
        // The progress entry's topic is the quiz topic prefixed with "Quiz: " and cut to 80
        // characters.
        val progressTopic = "Quiz: ${payload.topic}".take(80)
        await("the progress entry") { read(container.studyProgressRepository.observeStudyProgress()).any { it.topic == progressTopic } }
        val progress = read(container.studyProgressRepository.observeStudyProgress()).single { it.topic == progressTopic }
        // Integer division: with 5 questions, 4 * 100 / 5 = 80; with 3 questions, 2 * 100 / 3 =
        // 66.
        assertEquals((total - 1) * 100 / total, progress.progressPercent)
        // Study time is counted as two minutes per question, whatever the score.
        assertEquals(total * 2, progress.minutesStudied)
    }

    @Test
    fun careerPathAddedToMissionsBecomesAMissionWithItsStepsAsTasks() {
        val vm = studyLab()
        val state = watch(vm.uiState)
        vm.loadOfflineCareerBlueprint()
        await("the plan") { state.value.careerState.plan != null }
        val path = state.value.careerState.plan!!.paths.first()

        vm.addCareerPathToMissions(path)
        await("the feedback") { state.value.feedbackMessage != null }
        val mission = read(container.studyMissionRepository.observeMissions()).single { it.title == path.title }
        // Each learning step becomes one task, titled by the step and kept in the same order.
        assertEquals(path.learningSteps, mission.tasks.map { it.title })
        // New mission tasks all start as not done.
        assertTrue(mission.tasks.none { it.isDone })
    }

    @Test
    fun noteEditorRefusesABlankNoteWithTheGivenMessage() {
        val vm = build<MemoryVaultViewModel>(MemoryVaultViewModel.Factory(container.noteRepository, container.savedAnswerRepository))
        val state = watch(vm.uiState)
        // The validation text is supplied by the caller, so the English localization is passed and
        // then expected back.
        val message = AivoraLocalization.get(AppLanguage.ENGLISH).vault.noteValidationError
        vm.openCreateNote()
        // Content made only of spaces counts as blank, so a non-empty title alone is not enough to
        // save.
        vm.updateNoteEditor(title = "Exam plan", content = "   ")
        vm.saveNote(message)
        await("the message") { state.value.noteEditor?.validationError == message }

        vm.updateNoteEditor(content = "Revise chapters 3 and 4")
        vm.saveNote(message)
        // A successful save closes the editor by setting it to null.
        await("the saved note") { state.value.noteEditor == null }
        // Exactly one note with this title shows that the refused save stored nothing.
        assertEquals(1, read(container.noteRepository.observeNotes()).count { it.title == "Exam plan" })
    }

    @Test
    fun addedReminderSchedulesAnAlarm() {
        val vm = build<FutureRemindersViewModel>(
            FutureRemindersViewModel.Factory(
                container.reminderRepository, container.networkStatusProvider, container.observeLanguageUseCase,
                container.reminderAlarmScheduler, container.studyMissionRepository,
            )
        )
        // The state is collected but never read here; the result is checked through the alarm and
        // the repository.
        watch(vm.uiState)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Taken before adding, so the reminder time must be at least 2 × 60 × 60 × 1000 =
        // 7,200,000 ms later.
        val before = System.currentTimeMillis()
        vm.updateDraftTitle("Revise organic chemistry")
        vm.addReminder(hoursFromNow = 2)
        await("the alarm") { alarms.scheduledAlarms.isNotEmpty() }

        val reminder = read(container.reminderRepository.observeReminders()).single { it.title == "Revise organic chemistry" }
        assertTrue(reminder.scheduledAt >= before + 2 * 60 * 60 * 1000)
        assertEquals(reminder.scheduledAt, alarms.scheduledAlarms.single().triggerAtMs)
    }

    private fun voiceStudio() = build<VoiceStudioViewModel>(
        VoiceStudioViewModel.Factory(
            container.ttsSpeaker, container.noteRepository, container.savedAnswerRepository,
            container.observeLanguageUseCase, container.preferencesRepository,
        )
    )

    @Test
    fun changedVoiceSettingsAreStored() {
        // No state is watched, so the settings reach the preferences store without a collecting
        // screen.
        val vm = voiceStudio()
        vm.setSpeechRate(1.2f)
        vm.setSpeechPitch(0.9f)
        vm.selectVoice("en-in-x-test")
        await("the stored settings") {
            read(container.preferencesRepository.preferences).let {
                it.voiceSpeed == 1.2f && it.voicePitch == 0.9f && it.selectedVoiceName == "en-in-x-test"
            }
        }
    }

    @Test
    fun transcriptAppendedToTheScriptKeepsTheTypedText() {
        val vm = voiceStudio()
        val state = watch(vm.uiState)
        vm.updateCustomScript("Photosynthesis makes")
        vm.onSttTranscriptReceived(" glucose and oxygen ", appendToCustomScript = true)
        // The transcript is trimmed and joined with a single space: "Photosynthesis makes" and "
        // glucose and oxygen " give "Photosynthesis makes glucose and oxygen".
        await("the joined script") { state.value.customScript == "Photosynthesis makes glucose and oxygen" }
    }

    /** A device where no speech engine can be bound: the engine reports failure inside its constructor. */
    @Implements(TextToSpeech::class)
    class NoSpeechEngineShadow : ShadowTextToSpeech() {
        /**
         * Robolectric injects the TextToSpeech instance that this shadow stands behind.
         */
        @RealObject
        private lateinit var engine: TextToSpeech

        @Implementation
        override fun initTts(): Int = TextToSpeech.ERROR.also {
            ReflectionHelpers.getField<TextToSpeech.OnInitListener>(engine, "mInitListener").onInit(it)
        }
    }

    @Test
    @Config(shadows = [NoSpeechEngineShadow::class])
    fun voiceEngineThatFailsAtOnceIsReportedUnavailable() {
        // Read at once with no waiting, because this shadow reports the failure synchronously when
        // the engine is created.
        val tts = container.ttsSpeaker.state.value
        assertEquals(false, tts.isReady)
        assertEquals("Text-to-Speech engine unavailable on this device.", tts.errorMessage)
    }
}
