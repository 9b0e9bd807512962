/*
 * Hosts the app's whole UI in one activity: it builds or reuses a process-wide container, reads
 * stored preferences once to pick Welcome or Dashboard as the start screen, then draws a themed
 * navigation graph. The container supplies every repository, use case and service; the nav host
 * wraps them in remembered view model factories. Each destination asks for its view models through
 * those factories, and navigation callbacks from the screens edit the back stack so that Welcome
 * and Dashboard never sit on it together and module screens sit directly above Dashboard.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.toRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.data.notifications.AivoraNotificationChannels
import com.example.di.AivoraAppContainer
import com.example.domain.model.AppThemeMode
import com.example.domain.model.ModuleId
import com.example.presentation.brain.BrainChatViewModel
import com.example.presentation.dashboard.DashboardViewModel
import com.example.presentation.future.FutureRemindersViewModel
import com.example.presentation.lab.StudyLabViewModel
import com.example.presentation.memory.MemoryVaultViewModel
import com.example.presentation.navigation.DashboardRoute
import com.example.presentation.navigation.ModuleDetailRoute
import com.example.presentation.navigation.ProfileSettingsRoute
import com.example.presentation.navigation.WelcomeRoute
import com.example.presentation.voice.VoiceStudioViewModel
import com.example.presentation.welcome.WelcomeViewModel
import com.example.ui.screens.dashboard.DashboardRouteScreen
import com.example.ui.screens.module.ModuleDetailRouteScreen
import com.example.ui.screens.profile.ProfileSettingsRouteScreen
import com.example.ui.screens.welcome.WelcomeRouteScreen
import com.example.ui.theme.AivoraTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The app's only activity. One container serves the whole process; the start destination is chosen
 * once, from whether onboarding was completed.
 */
class MainActivity : ComponentActivity() {
    /**
     * Builds the container, notification channel and start route before setContent, so the first
     * frame already has the right start destination.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = appContainer(this)
        AivoraNotificationChannels.ensureChannel(this)
        // The value is discarded; only the act of reading the coordinator from the container
        // during onCreate matters here.
        container.cloudAutoSyncCoordinator
        // Blocks the main thread until the preferences flow emits its first value; the start
        // destination depends on it and cannot change later in this activity.
        val onboarded = runBlocking { container.preferencesRepository.preferences.first().onboardingCompleted }
        // Typed as Any because the two routes are different types and NavHost accepts any route
        // object.
        val startDestination: Any = if (onboarded) DashboardRoute else WelcomeRoute
        setContent {
            // Starts as null, so the theme falls back to COSMIC_NAVY until the first preferences
            // value arrives, then follows later theme changes live.
            val preferences by container.preferencesRepository.preferences.collectAsState(initial = null)
            AivoraTheme(mode = preferences?.themeMode ?: AppThemeMode.COSMIC_NAVY) {
                AivoraAppNavHost(container, startDestination)
            }
        }
    }

    companion object {
        /**
         * Volatile so a container built on one thread is seen fully built by the unlocked read on
         * another.
         */
        @Volatile private var container: AivoraAppContainer? = null

        /**
         * Double-checked locking: the fast path skips the lock once built; inside the lock the
         * null check repeats so two racing callers still create only one container. The context
         * from the first call is the one used; later contexts are ignored.
         */
        fun appContainer(context: android.content.Context): AivoraAppContainer =
            container ?: synchronized(this) { container ?: AivoraAppContainer(context).also { container = it } }
    }
}

@Composable
@Suppress("LongMethod")
private fun AivoraAppNavHost(
    container: AivoraAppContainer,
    startDestination: Any,
) {
    // Factories below are remembered keyed on the container, so recomposition reuses them instead
    // of allocating new ones.
    val navController = rememberNavController()
    // One factory per view model, rebuilt only when the container changes
    val welcomeFactory = remember(container) {
        WelcomeViewModel.Factory(
            container.observeLanguageUseCase,
            container.setLanguageUseCase,
            container.setOnboardingCompletedUseCase,
            container.preferencesRepository,
        )
    }
    val dashboardFactory = remember(container) {
        DashboardViewModel.Factory(
            container.observePreferencesUseCase,
            container.setLanguageUseCase,
            container.setThemeModeUseCase,
            container.setCompactCardsUseCase,
            container.setOnboardingCompletedUseCase,
            container.getUniverseModulesUseCase,
            container.networkStatusProvider,
            container.authRepository,
            container.cloudAutoSyncCoordinator,
            container.cloudBackupRepository,
            container.preferencesRepository,
        )
    }
    val memoryVaultFactory = remember(container) {
        MemoryVaultViewModel.Factory(
            container.noteRepository,
            container.savedAnswerRepository,
        )
    }
    val brainChatFactory = remember(container) {
        BrainChatViewModel.Factory(
            container.conversationRepository,
            container.noteRepository,
            container.savedAnswerRepository,
            container.studentAiService,
            container.networkStatusProvider,
            container.ttsSpeaker,
            container.observeLanguageUseCase,
            container.pdfLoader,
        )
    }
    val studyLabFactory = remember(container) {
        StudyLabViewModel.Factory(
            container.studentAiService,
            container.pdfLoader,
            container.noteRepository,
            container.savedAnswerRepository,
            container.studyProgressRepository,
            container.networkStatusProvider,
            container.ttsSpeaker,
            container.observeLanguageUseCase,
            container.studyPdfGenerator,
            container.quizAttemptRepository,
            container.studyMissionRepository,
        )
    }
    val voiceStudioFactory = remember(container) {
        VoiceStudioViewModel.Factory(
            container.ttsSpeaker,
            container.noteRepository,
            container.savedAnswerRepository,
            container.observeLanguageUseCase,
            container.preferencesRepository,
        )
    }
    val futureRemindersFactory = remember(container) {
        FutureRemindersViewModel.Factory(
            container.reminderRepository,
            container.networkStatusProvider,
            container.observeLanguageUseCase,
            container.reminderAlarmScheduler,
            container.studyMissionRepository,
        )
    }
    // Forward and back transitions both fade, in over 220 ms and out over 180 ms, so entering
    // overlaps slightly with the exit.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = { fadeIn(animationSpec = tween(220)) },
        exitTransition = { fadeOut(animationSpec = tween(180)) },
        popEnterTransition = { fadeIn(animationSpec = tween(220)) },
        popExitTransition = { fadeOut(animationSpec = tween(180)) },
    ) {
        composable<WelcomeRoute> {
            // Inside a NavHost destination the view model is owned by that back stack entry, so it
            // lives as long as the Welcome entry does.
            val viewModel = viewModel<WelcomeViewModel>(factory = welcomeFactory)
            WelcomeRouteScreen(
                viewModel = viewModel,
                onNavigateToGuestDashboard = {
                    if (navController.currentDestination?.hasRoute<WelcomeRoute>() == true) {
                        navController.navigate(DashboardRoute) {
                            // Removing Welcome itself means Back on Dashboard leaves the app
                            // rather than returning to onboarding.
                            popUpTo<WelcomeRoute> { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                },
            )
        }
        composable<DashboardRoute> {
            val viewModel = viewModel<DashboardViewModel>(factory = dashboardFactory)
            DashboardRouteScreen(
                viewModel = viewModel,
                onModuleClick = { moduleId ->
                    navController.navigate(ModuleDetailRoute(moduleKey = moduleId.routeKey)) {
                        launchSingleTop = true
                    }
                },
                onProfileSettings = {
                    navController.navigate(ProfileSettingsRoute) {
                        launchSingleTop = true
                    }
                },
                onBackToWelcome = {
                    if (navController.currentDestination?.hasRoute<DashboardRoute>() == true) {
                        navController.navigate(WelcomeRoute) {
                            // Dashboard is removed inclusively, leaving Welcome as the only screen
                            // on the stack.
                            popUpTo<DashboardRoute> { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                },
            )
        }
        composable<ProfileSettingsRoute> {
            // A separate DashboardViewModel from the Dashboard screen's, because each back stack
            // entry owns its own; both come from the same factory and container.
            val viewModel = viewModel<DashboardViewModel>(factory = dashboardFactory)
            ProfileSettingsRouteScreen(
                viewModel = viewModel,
                onBackToDashboard = {
                    navController.popBackStack<DashboardRoute>(inclusive = false)
                },
                onRestartOnboarding = {
                    navController.navigate(WelcomeRoute) {
                        // Dropping Dashboard inclusively also drops this settings entry above it,
                        // so Welcome takes over without Dashboard beneath it.
                        popUpTo<DashboardRoute> { inclusive = true }
                        launchSingleTop = true
                    }
                },
            )
        }
        // The destination is matched by type; toRoute decodes the arguments stored in the entry.
        composable<ModuleDetailRoute> { backStackEntry ->
            val route = backStackEntry.toRoute<ModuleDetailRoute>()
            val moduleId = ModuleId.fromRouteKey(route.moduleKey)
            // All six view models are created for every module entry, whichever module it shows,
            // and are owned by that entry; a new module entry gets a fresh set.
            val dashboardViewModel = viewModel<DashboardViewModel>(factory = dashboardFactory)
            val memoryVaultViewModel = viewModel<MemoryVaultViewModel>(factory = memoryVaultFactory)
            val brainChatViewModel = viewModel<BrainChatViewModel>(factory = brainChatFactory)
            val studyLabViewModel = viewModel<StudyLabViewModel>(factory = studyLabFactory)
            val voiceStudioViewModel = viewModel<VoiceStudioViewModel>(factory = voiceStudioFactory)
            val futureRemindersViewModel = viewModel<FutureRemindersViewModel>(factory = futureRemindersFactory)
            ModuleDetailRouteScreen(
                moduleId = moduleId,
                dashboardViewModel = dashboardViewModel,
                memoryVaultViewModel = memoryVaultViewModel,
                brainChatViewModel = brainChatViewModel,
                studyLabViewModel = studyLabViewModel,
                voiceStudioViewModel = voiceStudioViewModel,
                futureRemindersViewModel = futureRemindersViewModel,
                onOpenModule = { targetId ->
                    navController.navigate(ModuleDetailRoute(moduleKey = targetId.routeKey)) {
                        // Everything above Dashboard is popped first, so moving from module A to B
                        // turns Dashboard, A into Dashboard, B and the stack never deepens.
                        popUpTo<DashboardRoute> { inclusive = false }
                        launchSingleTop = true
                    }
                },
                onBack = {
                    navController.popBackStack<DashboardRoute>(inclusive = false)
                },
            )
        }
    }
}
