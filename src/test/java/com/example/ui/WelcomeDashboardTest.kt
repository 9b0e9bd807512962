/*
 * Robolectric UI tests that launch MainActivity through a Compose rule and walk the first-run
 * path: terms, Welcome, the guest or email way into Dashboard, language choice, a module page,
 * restarting onboarding and the preferences dialog. The firstStart rule runs before the activity
 * rule, so every test starts from the same stored state. Tests find nodes by the texts in the
 * localization tables, so they follow whatever wording those tables hold. After the UI steps, they
 * read the stored AppPreferences and the auth session from the shared app container to check that
 * each action was kept. Helpers poll up to ten seconds for a text or description before acting on
 * it.
 */
package com.example.ui

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.domain.model.AppLanguage
import com.example.domain.model.AppPreferences
import com.example.domain.model.AppThemeMode
import com.example.domain.model.AuthUserState
import com.example.domain.model.ModuleId
import com.example.ui.localization.AivoraLocalization
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Drives Welcome and Dashboard from MainActivity. The app container lives for the whole JVM, so
 * before each launch the stored preferences, the local terms flag and the session are reset to a
 * first start.
 */
@RunWith(RobolectricTestRunner::class)
class WelcomeDashboardTest {
    /**
     * English and Kannada string tables; matching nodes by these values keeps the tests
     * independent of the exact wording.
     */
    private val en = AivoraLocalization.get(AppLanguage.ENGLISH)
    private val kn = AivoraLocalization.get(AppLanguage.KANNADA)

    /**
     * Outer rule of the chain, so it finishes before MainActivity launches, which then sees terms
     * not accepted, onboarding not done, English, COSMIC_NAVY and compact cards off.
     */
    private val firstStart = object : ExternalResource() {
        override fun before() {
            val context: Context = ApplicationProvider.getApplicationContext()
            // commit() writes synchronously, unlike apply(), so the cleared local terms flag is on
            // disk before the activity reads it.
            context.getSharedPreferences("aivora_legal", Context.MODE_PRIVATE).edit().clear().commit()
            val container = MainActivity.appContainer(context)
            // Signed out at Firebase directly: the repository's sign-out also clears the credential
            // state, which waits on the main looper this rule runs on.
            FirebaseAuth.getInstance().signOut()
            // The setters suspend, so runBlocking holds this thread until all five writes finish
            // before the launch.
            runBlocking {
                container.preferencesRepository.setLanguage(AppLanguage.ENGLISH)
                container.preferencesRepository.setThemeMode(AppThemeMode.COSMIC_NAVY)
                container.preferencesRepository.setCompactCards(false)
                container.preferencesRepository.setTermsAccepted(false)
                container.preferencesRepository.setOnboardingCompleted(false)
            }
        }
    }

    /**
     * Not annotated as a rule itself: it runs only inside the chain, which orders it after
     * firstStart.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(firstStart).around(rule)

    /**
     * The first emission of the preferences flow is the currently stored state; the test thread
     * blocks until it arrives.
     */
    private fun storedPreferences(): AppPreferences = runBlocking {
        MainActivity.appContainer(rule.activity).preferencesRepository.preferences.first()
    }

    /**
     * Polls the semantics tree until at least one node carries the text and fails after 10 000 ms;
     * unlike onNodeWithText, it tolerates zero or several matches while waiting.
     */
    private fun waitForText(text: String) {
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun waitForDescription(description: String) {
        rule.waitUntil(10_000) {
            rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Welcome scrolls when the window is short, so its buttons are scrolled into view first. */
    private fun clickWelcomeButton(text: String) {
        rule.onNodeWithText(text).performScrollTo().performClick()
    }

    /**
     * Every test passes here first, because firstStart cleared the terms flag; the button label is
     * a literal, not a localization value.
     */
    private fun acceptTerms() {
        waitForText("I Agree & Continue")
        rule.onNodeWithText("I Agree & Continue").performClick()
        rule.waitForIdle()
    }

    /**
     * Returns only once the Dashboard's modules heading exists, so callers can act on the
     * dashboard straight away.
     */
    private fun continueAsGuest() {
        acceptTerms()
        clickWelcomeButton(en.continueAsGuest)
        waitForText(en.modulesSectionTitle)
    }

    /**
     * Lazy list items off screen are not in the tree yet, so the list is scrolled until the item
     * composes; onNode needs exactly one node with a scroll-to-index action on screen.
     */
    private fun scrollDashboardTo(text: String) {
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    }

    @Test
    fun guestAfterAcceptingTermsReachesDashboardWithFiveModules() {
        continueAsGuest()

        rule.onNodeWithText(en.guestModeBadge).assertIsDisplayed()
        // getValue throws if any ModuleId lacks an entry in en.modules, which fails the test.
        ModuleId.entries.forEach { id ->
            val title = en.modules.getValue(id).title
            scrollDashboardTo(title)
            rule.onNodeWithText(title).assertIsDisplayed()
        }
        val stored = storedPreferences()
        assertTrue(stored.onboardingCompleted)
        assertTrue(stored.termsAccepted)
    }

    @Test
    fun emailAccountCreatedOnWelcomeReachesDashboardSignedIn() {
        // nanoTime gives a new address each run; accounts created earlier in the same process
        // remain, and reusing an address would be refused as already in use.
        val email = "student${System.nanoTime()}@example.com"
        acceptTerms()
        clickWelcomeButton(en.emailLogin)
        waitForText(en.emailAuth.signInTitle)

        // A blank form is refused with the code's message.
        rule.onNodeWithText(en.emailAuth.signInAction).performClick()
        waitForText(en.emailAuth.enterCredentialsError)

        // So is a password shorter than six characters.
        rule.onNodeWithText(en.emailAuth.emailLabel).performTextInput(email)
        rule.onNodeWithText(en.emailAuth.passwordLabel).performTextInput("12345")
        rule.onNodeWithText(en.emailAuth.signInAction).performClick()
        waitForText(en.emailAuth.passwordLengthError)

        // The email typed earlier is not entered again, so the test relies on the field keeping
        // its text across the switch to create mode; only the password is replaced.
        rule.onNodeWithText(en.emailAuth.switchToCreate).performClick()
        rule.onNodeWithText(en.emailAuth.createAccountTitle).assertExists()
        rule.onNodeWithText(en.emailAuth.passwordLabel).performTextClearance()
        rule.onNodeWithText(en.emailAuth.passwordLabel).performTextInput("secret123")
        rule.onNodeWithText(en.emailAuth.createAction).performClick()

        waitForText(en.modulesSectionTitle)
        // The identity chip names the account (its display name, here the email's local part)
        // instead of the guest badge.
        waitForText(email.substringBefore("@"))
        rule.onNodeWithText(email.substringBefore("@")).assertIsDisplayed()
        assertEquals(0, rule.onAllNodesWithText(en.guestModeBadge).fetchSemanticsNodes().size)
        // Reads the StateFlow's current value; if the session is not SignedIn, the cast throws and
        // the test fails.
        val session = MainActivity.appContainer(rule.activity).authRepository.authState.value
        assertEquals(email, (session as AuthUserState.SignedIn).email)
        assertTrue(storedPreferences().onboardingCompleted)
    }

    @Test
    fun choosingKannadaChangesTheTexts() {
        acceptTerms()
        rule.onNodeWithText(en.continueAsGuest).assertExists()

        // Taps the option labelled with KANNADA.nativeLabel while the screen is still in English.
        rule.onNodeWithText(AppLanguage.KANNADA.nativeLabel).performClick()

        waitForText(kn.continueAsGuest)
        rule.onNodeWithText(kn.welcomeHeadline).assertExists()
        // Zero English matches shows the texts were replaced, not Kannada added beside English.
        assertEquals(0, rule.onAllNodesWithText(en.continueAsGuest).fetchSemanticsNodes().size)
        assertEquals(AppLanguage.KANNADA, storedPreferences().language)

        // The dashboard follows the chosen language.
        clickWelcomeButton(kn.continueAsGuest)
        waitForText(kn.modulesSectionTitle)
        assertEquals(0, rule.onAllNodesWithText(en.modulesSectionTitle).fetchSemanticsNodes().size)
    }

    @Test
    fun openingModuleFromDashboardOpensItsPage() {
        continueAsGuest()
        val memory = en.modules.getValue(ModuleId.MEMORY)
        // Absent before the click, so its appearance afterwards proves that navigation happened.
        assertEquals(0, rule.onAllNodesWithText(en.vault.savedAnswersTab).fetchSemanticsNodes().size)

        scrollDashboardTo(memory.title)
        rule.onNodeWithText(memory.title).performClick()

        // The Memory page shows its vault tabs and a way back to the dashboard.
        waitForText(en.vault.savedAnswersTab)
        // The back control may be a text button or a described icon, so either matcher counts; the
        // unmerged tree reaches child nodes whose semantics would otherwise fold into their
        // parent.
        val backToDashboard = hasText(en.backToDashboard) or hasContentDescription(en.backToDashboard)
        assertTrue(rule.onAllNodes(backToDashboard, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())
        assertEquals(0, rule.onAllNodesWithText(en.modulesSectionTitle).fetchSemanticsNodes().size)
    }

    @Test
    fun restartOnboardingReturnsToWelcome() {
        continueAsGuest()

        // An icon action, found by its content description; the checks below expect it to reset
        // onboarding.
        rule.onNodeWithContentDescription(en.switchAccountAction).performClick()

        waitForText(en.welcomeHeadline)
        rule.onNodeWithText(en.continueAsGuest).assertExists()
        assertEquals(0, rule.onAllNodesWithText(en.modulesSectionTitle).fetchSemanticsNodes().size)
        // Checks the stored flag as well as the screen.
        assertFalse(storedPreferences().onboardingCompleted)
    }

    @Test
    fun preferencesDialogChangesThemeAndCompactCards() {
        continueAsGuest()

        waitForDescription(en.preferencesAction)
        rule.onNodeWithContentDescription(en.preferencesAction).performClick()
        waitForText(en.preferences.title)
        // The dialog must show the stored state, where the guest path has already completed
        // onboarding.
        rule.onNodeWithText(en.preferences.onboardingCompletedValue).assertExists()

        rule.onNodeWithText(en.preferences.themeVioletNebula).performClick()
        // The switch is reached by its test tag rather than by text.
        rule.onNodeWithTag("compact_cards_switch").performClick()
        // Waits on the stored values rather than the UI, so both writes must reach the repository;
        // each poll blocks on the flow's first emission.
        rule.waitUntil(10_000) {
            storedPreferences().let { it.themeMode == AppThemeMode.VIOLET_NEBULA && it.compactCards }
        }

        // waitForIdle lets recomposition finish before the check that the dialog title is gone.
        rule.onNodeWithText(en.preferences.closeLabel).performClick()
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodesWithText(en.preferences.title).fetchSemanticsNodes().size)
    }
}
