/*
 * Launches MainActivity under Robolectric with the onboarding flag preset, then checks which first
 * screen appears: the welcome screen when not onboarded, the dashboard when onboarded. The flag is
 * written through the container that MainActivity.appContainer returns, before launch, so the
 * activity reads the preset value on start.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    /**
     * An empty rule because ActivityScenario starts the activity, not the rule; the rule only
     * finds the Compose content afterwards.
     */
    @get:Rule val rule = createEmptyComposeRule()

    private fun launch(onboarded: Boolean): ActivityScenario<MainActivity> {
        val container = MainActivity.appContainer(ApplicationProvider.getApplicationContext())
        // runBlocking makes the flag write finish before the activity launches and reads
        // preferences.
        runBlocking { container.preferencesRepository.setOnboardingCompleted(onboarded) }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Also the README's start command: prints the texts the first screen shows. */
    @Test fun freshStartShowsWelcome() {
        launch(onboarded = false).use {
            rule.onNodeWithText("Continue as Guest").assertExists()
            // The unmerged tree lists texts inside merged nodes, such as button labels, as
            // separate entries.
            rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes()
                .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
                .forEach(::println)
        }
    }

    @Test fun onboardedStartShowsDashboard() {
        launch(onboarded = true).use {
            rule.onNodeWithText("Continue as Guest").assertDoesNotExist()
            // substring = true because the node's text holds "CORE 01" among other text.
            rule.onNodeWithText("CORE 01", substring = true).assertExists()
        }
    }
}
