/*
 * Compose UI tests for the Profile & Settings screen: reaching it from the Dashboard and going
 * back, email sign-in through FirebaseAuth, backup and restore, sign-out, clearing local data, and
 * theme choice surviving activity recreation. An ExternalResource chained outside the activity
 * rule prepares the shared container before launch: platform credential service off, Wi-Fi online,
 * onboarding completed, auto-backup off, Cosmic Navy theme and an empty local workspace. Each test
 * signs out afterwards so the next one starts as a guest.
 */
package com.example.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.data.network.ConnectivityObserver
import com.example.domain.model.AppThemeMode
import com.example.domain.model.Note
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {
    /**
     * A getter, so every use goes through MainActivity.appContainer and reaches the container that
     * the activity uses.
     */
    private val container get() = MainActivity.appContainer(ApplicationProvider.getApplicationContext())

    /**
     * Runs before the activity starts, so it opens on the Dashboard, online, with an empty local
     * workspace. The container lives for the whole JVM, so its observer's manager is told too.
     */
    private val onboarded = object : ExternalResource() {
        override fun before() = runBlocking {
            // Robolectric's platform credential service never answers sign-out; the manifest's provider does.
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val appManager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
            shadowOf(appManager).setNetworkCapabilities(appManager.activeNetwork, wifi)
            // Reads the private manager of the container's network observer by reflection and
            // reports Wi-Fi to it as well.
            val manager = ConnectivityObserver::class.java.getDeclaredField("connectivityManager")
                .apply { isAccessible = true }.get(container.networkStatusProvider) as ConnectivityManager
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
            container.preferencesRepository.setOnboardingCompleted(true)
            container.preferencesRepository.setAutoBackupEnabled(false)
            // Resetting the theme gives a known starting selection, which the theme test relies on
            // when it checks that Cosmic Navy is no longer selected.
            container.preferencesRepository.setThemeMode(AppThemeMode.COSMIC_NAVY)
            // With the workspace empty, the backup test's single saved note is the only item
            // counted.
            container.cloudBackupRepository.clearLocalStudyData().getOrThrow()
        }
    }
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(onboarded).around(rule)

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForText(text: String) = waitFor(hasText(text))

    private fun openProfile() {
        rule.onNodeWithContentDescription("Profile & Cloud").performClick()
        waitForText("Profile & Settings")
    }

    private fun click(text: String) {
        rule.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun signInWithEmail(email: String) {
        // The returned task is not awaited; success is detected when the screen shows the active
        // account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123")
        waitForText("Account Active")
    }

    private fun notes() = runBlocking { container.noteRepository.observeNotes().first() }

    @Test
    fun profileOpensFromDashboardAndBackReturns() {
        openProfile()
        rule.onNodeWithText("Account & Identity").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Core Modules")
        rule.onNodeWithText("Profile & Settings").assertDoesNotExist()
    }

    @Test
    fun backupNowReportsTheItemCountAndRestoreBringsBackADeletedNote() {
        // saveNote yields the new note's id, which is kept so the note can be deleted later.
        val id = runBlocking { container.noteRepository.saveNote(Note(title = "Photosynthesis", content = "Light to sugar")).getOrThrow() }
        openProfile()
        signInWithEmail("profile.backup@example.com")
        rule.onNodeWithText("profile.backup@example.com").assertExists()

        click("Backup Now")
        // The count is 1 because setup emptied the workspace before this one note was saved.
        waitForText("Backed up items: 1")

        // The note is deleted through the repository, not the UI, so that the restore has
        // something to bring back.
        runBlocking { container.noteRepository.deleteNote(id).getOrThrow() }
        assertTrue(notes().isEmpty())
        click("Restore from Cloud")
        waitForText("Restored items: 1")
        // Restore must recreate exactly the backed-up note, with its title.
        assertEquals(listOf("Photosynthesis"), notes().map { it.title })
    }

    @Test
    fun signOutReturnsTheAccountSectionToGuest() {
        openProfile()
        signInWithEmail("profile.signout@example.com")
        click("Sign Out")
        waitForText("Guest Student Workspace")
        rule.onNodeWithText("Account Active").assertDoesNotExist()
    }

    @Test
    fun clearLocalDataAfterConfirmationEmptiesTheVault() {
        runBlocking { container.noteRepository.saveNote(Note(title = "Cells", content = "Mitochondria")).getOrThrow() }
        openProfile()
        click("Clear Local Study Data")
        // The data is only cleared after the confirmation dialog is accepted.
        rule.onNodeWithText("Clear all local data?").assertExists()
        rule.onNodeWithText("Clear Data").performClick()
        waitForText("Local study workspace cleared.")
        assertTrue(notes().isEmpty())
    }

    @Test
    fun themeChosenHereIsKeptAfterRecreation() {
        openProfile()
        click("Violet Nebula")
        waitFor(hasText("Violet Nebula") and isSelected())
        // Besides the UI selection, the choice must be stored in preferences.
        assertEquals(AppThemeMode.VIOLET_NEBULA, runBlocking { container.preferencesRepository.preferences.first().themeMode })
        // After recreation the screen reopens on Profile & Settings, and the selection is read
        // from what was stored.
        rule.activityRule.scenario.recreate()
        waitForText("Profile & Settings")
        rule.onNodeWithText("Violet Nebula").performScrollTo().assertIsSelected()
        rule.onNodeWithText("Cosmic Navy").assertIsNotSelected()
    }
}
