/*
 * Compose UI tests that launch MainActivity and use its module pages the way a user would: the
 * Brain chat, Memory Vault notes and saved answers, the Lab calculator and starter quiz, Future
 * reminders and the Voice Studio greeting. An ExternalResource chained outside the activity rule
 * sets Wi-Fi, English and completed onboarding before the activity starts. Each test opens its
 * module from the Dashboard, finds controls through the English localization texts or test tags,
 * and waits up to 15 seconds for the expected nodes to appear.
 */
package com.example.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.network.ConnectivityObserver
import com.example.data.offline.OfflineStudentHelper
import com.example.data.tts.AivoraTtsManager
import com.example.domain.model.AppLanguage
import com.example.domain.model.ModuleId
import com.example.ui.localization.AivoraLocalization
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Drives the module page from MainActivity: each module is opened from the Dashboard by its title,
 * and its controls are found by their texts. Texts typed here carry a unique suffix, because the
 * app container (and its database) lives for the whole JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ModuleDetailTest {
    /**
     * English texts match the language stored in before(), so lookups by text find the rendered
     * strings.
     */
    private val en = AivoraLocalization.get(AppLanguage.ENGLISH)

    private val onboarded = object : ExternalResource() {
        override fun before() {
            // Wi-Fi with internet: set before the container's observer first reads it, and reported
            // to the manager it listens to when it already exists (from an earlier test).
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            // These capabilities together describe an ordinary unrestricted, trusted, non-VPN
            // internet network.
            listOf(
                NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
            ).forEach { shadowOf(wifi).addCapability(it) }
            val app = ApplicationProvider.getApplicationContext<Context>()
            val appManager = app.getSystemService(ConnectivityManager::class.java)!!
            shadowOf(appManager).setNetworkCapabilities(appManager.activeNetwork, wifi)

            // The shared container returned here is the one the activity will use, so a network
            // state reported through it reaches the app.
            val container = MainActivity.appContainer(app)
            // Reads the private connectivityManager of the container's network observer by
            // reflection, since that manager is where the observer listens.
            val manager = ConnectivityObserver::class.java.getDeclaredField("connectivityManager")
                .apply { isAccessible = true }
                .get(container.networkStatusProvider) as ConnectivityManager
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
            // Blocks until both preferences are written, so the activity opens on the Dashboard in
            // English.
            runBlocking {
                container.preferencesRepository.setLanguage(AppLanguage.ENGLISH)
                container.preferencesRepository.setOnboardingCompleted(true)
            }
        }
    }

    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(onboarded).around(rule)

    private fun waitFor(matcher: SemanticsMatcher) {
        // Succeeds as soon as any node matches, including nodes that are not displayed.
        rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun waitForText(text: String) = waitFor(hasText(text))

    // performScrollTo moves only the nearest scroll container (a chip row, say), not the page
    // around it, so the click goes through the node's click action rather than a touch.
    private fun click(text: String) {
        rule.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    /**
     * Waits for the Dashboard, scrolls the lazy list (the node with a scroll-to-index action)
     * until the title is composed, clicks it, and treats the Back button's content description as
     * proof that the module page is open.
     */
    private fun openModule(id: ModuleId) {
        val title = en.modules.getValue(id).title
        waitForText(en.modulesSectionTitle)
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(title))
        rule.onNodeWithText(title).performClick()
        rule.waitUntil(15_000) {
            rule.onAllNodesWithContentDescription(en.backToDashboard).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun sendBrainPrompt(prompt: String): SemanticsMatcher {
        // Waiting for the online badge makes sure the prompt is answered in online mode.
        waitForText(en.brain.onlineAiBadge)
        rule.onNodeWithTag("brain_input").performScrollTo().performTextInput(prompt)
        click(en.brain.sendLabel)
        // Both texts must be in the same node, which ties the answer to this prompt and not to a
        // reply from an earlier test.
        val answer = hasText("You asked:", substring = true) and hasText(prompt, substring = true)
        waitFor(answer)
        return answer
    }

    @Test
    fun promptSentInBrainShowsTheAnswerAndANewConversation() {
        openModule(ModuleId.BRAIN)
        // The nanoTime suffix keeps this prompt and its conversation title distinct from ones left
        // by earlier tests in the same database.
        val prompt = "Explain osmosis in plant roots, session ${System.nanoTime()}"

        sendBrainPrompt(prompt)

        // The new conversation is named by the prompt's first 40 characters.
        rule.onNodeWithText(prompt.take(40)).assertExists()
        // Besides the title, the full prompt is shown as a message.
        rule.onNodeWithText(prompt).assertExists()
    }

    @Test
    fun messageSavedFromBrainShowsInMemorySavedAnswers() {
        openModule(ModuleId.BRAIN)
        val prompt = "Why is the sky blue? question ${System.nanoTime()}"
        sendBrainPrompt(prompt)

        // onLast takes the last save-to-memory button in node order, for the message just
        // received.
        rule.onAllNodesWithContentDescription(en.brain.saveToMemoryLabel).onLast().performScrollTo().performClick()
        waitForText("Saved to Memory Vault")

        // The Memory module is clicked by its title from the current page, without first going
        // back to the Dashboard.
        click(en.modules.getValue(ModuleId.MEMORY).title)
        waitForText(en.vault.savedAnswersTab)
        click(en.vault.savedAnswersTab)
        // The saved answer is titled by the question that led to it.
        waitForText(prompt)
    }

    @Test
    fun noteCreatedInMemoryShowsInTheListAndBlankSaveShowsTheError() {
        openModule(ModuleId.MEMORY)
        val title = "Cell biology ${System.nanoTime()}"

        waitForText(en.vault.addNoteCta)
        click(en.vault.addNoteCta)
        waitForText(en.vault.newNoteTitle)
        // Saving with both fields empty has to show the validation error instead of closing the
        // dialog.
        rule.onNodeWithText(en.vault.saveLabel).performClick()
        waitForText(en.vault.noteValidationError)

        // The fields are found through their label texts.
        rule.onNodeWithText(en.vault.noteTitleLabel).performTextInput(title)
        rule.onNodeWithText(en.vault.noteContentLabel).performTextInput("Mitochondria make ATP.")
        rule.onNodeWithText(en.vault.saveLabel).performClick()

        // The dialog closes and the note's title shows in the list.
        rule.waitUntil(15_000) { rule.onAllNodesWithText(en.vault.newNoteTitle).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(title).assertExists()
    }

    @Test
    fun offlineCalculatorInLabShowsItsResult() {
        openModule(ModuleId.LAB)
        waitForText(en.lab.calculatorTitle)

        // 12 * 3 + sqrt(16) = 36 + 4 = 40.
        rule.onNodeWithTag("lab_calculator_input").performScrollTo().performTextInput("12*3+sqrt(16)")
        click(en.lab.calculateLabel)

        waitForText("= 40")
    }

    @Test
    fun offlineStarterQuizAnsweredToTheEndShowsTheScore() {
        openModule(ModuleId.LAB)
        waitForText(en.lab.tabQuiz)
        click(en.lab.tabQuiz)
        click(en.lab.offlineStarterLabel)

        // The questions come from the same helper the app uses, so the expected texts and correct
        // indices match the screen.
        val questions = OfflineStudentHelper.offlineStarterQuiz(AppLanguage.ENGLISH).questions
        questions.forEachIndexed { index, question ->
            waitForText(question.question)
            // Every answer is right except the last one.
            val last = index == questions.lastIndex
            // The last question gets the next option round the list, which is wrong; every other
            // question gets the correct one.
            val pick = if (last) (question.correctIndex + 1) % question.options.size else question.correctIndex
            click(question.options[pick])
            click(en.lab.checkAnswerLabel)
            // The last question ends with Finish instead of Next.
            click(if (last) en.lab.finishQuizLabel else en.lab.nextQuestionLabel)
        }

        waitForText(en.lab.quizCompletedTitle)
        // With only the last answer wrong, the score reads n − 1 out of n, for example "4 / 5".
        rule.onNodeWithText("${questions.size - 1} / ${questions.size}").assertExists()
    }

    @Test
    fun reminderAddedInFutureShowsInTheList() {
        openModule(ModuleId.FUTURE)
        val title = "Revise Physics chapter ${System.nanoTime()}"

        waitForText(en.future.addReminderLabel)
        // The title field is found through its hint text.
        rule.onNodeWithText(en.future.reminderTitleHint).performScrollTo().performTextInput(title)
        click(en.future.addReminderLabel)

        waitForText(title)
    }

    @Test
    fun voiceStudioPlaysTheSampleGreeting() {
        openModule(ModuleId.VOICE)
        // Robolectric's engine never reports its start on its own; report success as a device would.
        val manager = MainActivity.appContainer(rule.activity).ttsManager
        val engine = AivoraTtsManager::class.java.getDeclaredField("tts")
            .apply { isAccessible = true }
            .get(manager) as TextToSpeech
        // The listener is called on the UI thread, where the engine's callbacks would normally
        // arrive.
        rule.runOnUiThread { shadowOf(engine).onInitListener.onInit(TextToSpeech.SUCCESS) }
        waitForText(en.voice.engineReadyLabel)

        click(en.voice.testFemaleVoiceLabel)

        // The sample greeting has to reach the engine exactly as it is written.
        assertEquals(
            "Hello! I am AIVORA, your friendly study companion. Ready to help you master maths, science, writing, coding, and PDFs.",
            shadowOf(engine).lastSpokenText
        )
    }
}
