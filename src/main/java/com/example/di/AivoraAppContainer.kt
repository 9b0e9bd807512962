/*
 * Builds and holds the app's shared services from one application context, creating most of them
 * lazily so nothing is constructed until first read. Every Room-backed repository shares the same
 * database and the same mutation callback, which flags the preferences store as needing a cloud
 * sync after local writes. Cloud backup and auto-sync are assembled from the auth, network,
 * preferences and alarm objects. The use cases wrap either the preferences store or the static
 * module repository.
 */
package com.example.di

import android.content.Context

import com.example.data.ai.FirebaseStudentAiService
import com.example.data.auth.GoogleAuthManager
import com.example.data.local.AivoraDatabase
import com.example.data.network.ConnectivityObserver
import com.example.data.network.NetworkStatusProvider
import com.example.data.notifications.ReminderAlarmScheduler
import com.example.data.pdf.PdfDocumentProcessor
import com.example.data.pdf.StudyPdfGenerator
import com.example.data.preferences.DataStorePreferencesRepository
import com.example.data.repository.FirestoreBackupRepository
import com.example.data.repository.RoomConversationRepository
import com.example.data.repository.RoomNoteRepository
import com.example.data.repository.RoomQuizAttemptRepository
import com.example.data.repository.RoomReminderRepository
import com.example.data.repository.RoomSavedAnswerRepository
import com.example.data.repository.RoomStudyMissionRepository
import com.example.data.repository.RoomStudyProgressRepository
import com.example.data.repository.StaticUniverseModuleRepository
import com.example.data.sync.CloudAutoSyncCoordinator
import com.example.data.tts.AivoraTtsManager
import com.example.domain.repository.AuthRepository
import com.example.domain.repository.CloudBackupRepository
import com.example.domain.repository.ConversationRepository
import com.example.domain.repository.NoteRepository
import com.example.domain.repository.PdfLoader
import com.example.domain.repository.PreferencesRepository
import com.example.domain.repository.QuizAttemptRepository
import com.example.domain.repository.ReminderRepository
import com.example.domain.repository.SavedAnswerRepository
import com.example.domain.repository.StudentAiService
import com.example.domain.repository.StudyMissionRepository
import com.example.domain.repository.StudyProgressRepository
import com.example.domain.repository.TtsSpeaker
import com.example.domain.repository.UniverseModuleRepository
import com.example.domain.usecase.GetUniverseModulesUseCase
import com.example.domain.usecase.ObserveLanguageUseCase
import com.example.domain.usecase.ObservePreferencesUseCase
import com.example.domain.usecase.SetCompactCardsUseCase
import com.example.domain.usecase.SetLanguageUseCase
import com.example.domain.usecase.SetOnboardingCompletedUseCase
import com.example.domain.usecase.SetThemeModeUseCase

class AivoraAppContainer(context: Context) {
    /**
     * Only the application context is kept, so the container never retains the caller's context,
     * which may be an activity.
     */
    private val appContext = context.applicationContext
    /**
     * Opened on first access by any Room repository or by the backup repository, which receives
     * the whole database rather than one DAO; lazy's default synchronized mode yields one instance
     * per container.
     */
    private val database: AivoraDatabase by lazy { AivoraDatabase.getInstance(appContext) }
    /**
     * Read by the mutation callback, the backup and sync objects and all the preference use cases,
     * so whichever comes first creates it.
     */
    val preferencesRepository: PreferencesRepository by lazy { DataStorePreferencesRepository(appContext) }

    // Every local write marks the data as needing a cloud sync.
    private val onLocalMutation: suspend () -> Unit = {
        preferencesRepository.setPendingCloudSync(true)
    }
    /**
     * Built eagerly with the container, unlike the lazy properties; only the module use case reads
     * it.
     */
    private val universeModuleRepository: UniverseModuleRepository = StaticUniverseModuleRepository()

    /**
     * Unlike the other Room repositories, this one takes two DAOs, one for conversations and one
     * for their messages.
     */
    val conversationRepository: ConversationRepository by lazy {
        RoomConversationRepository(
            conversationDao = database.conversationDao(),
            messageDao = database.messageDao(),
            onLocalMutation = onLocalMutation,
        )
    }
    /**
     * These repositories share one pattern: a single DAO from the shared database plus the shared
     * sync-flag callback.
     */
    val noteRepository: NoteRepository by lazy { RoomNoteRepository(database.noteDao(), onLocalMutation) }
    val savedAnswerRepository: SavedAnswerRepository by lazy { RoomSavedAnswerRepository(database.savedAnswerDao(), onLocalMutation) }
    val studyProgressRepository: StudyProgressRepository by lazy { RoomStudyProgressRepository(database.studyProgressDao(), onLocalMutation) }
    val reminderRepository: ReminderRepository by lazy { RoomReminderRepository(database.reminderDao(), onLocalMutation) }
    val studyMissionRepository: StudyMissionRepository by lazy { RoomStudyMissionRepository(database.studyMissionDao(), onLocalMutation) }
    val quizAttemptRepository: QuizAttemptRepository by lazy { RoomQuizAttemptRepository(database.quizAttemptDao(), onLocalMutation) }
    val networkStatusProvider: NetworkStatusProvider by lazy { ConnectivityObserver(appContext) }
    val googleAuthManager: GoogleAuthManager by lazy { GoogleAuthManager(appContext) }
    /**
     * A getter over the lazy manager, so authRepository and googleAuthManager are the same object,
     * and reading either one creates it.
     */
    val authRepository: AuthRepository get() = googleAuthManager
    /**
     * Refers to reminderAlarmScheduler, which is declared further down; this works because both
     * are lazy and resolve only on first access, whereas an eager initializer here would read it
     * before it is set.
     */
    val cloudBackupRepository: CloudBackupRepository by lazy {
        FirestoreBackupRepository(
            context = appContext,
            database = database,
            preferencesRepository = preferencesRepository,
            reminderAlarmScheduler = reminderAlarmScheduler,
        )
    }
    /**
     * Reading this pulls in auth, backup (and through it the database and alarm scheduler), the
     * network observer and preferences, all in one step.
     */
    val cloudAutoSyncCoordinator: CloudAutoSyncCoordinator by lazy {
        CloudAutoSyncCoordinator(
            authRepository = authRepository,
            cloudBackupRepository = cloudBackupRepository,
            networkStatusProvider = networkStatusProvider,
            preferencesRepository = preferencesRepository,
        )
    }
    val reminderAlarmScheduler: ReminderAlarmScheduler by lazy { ReminderAlarmScheduler(appContext) }
    val studentAiService: StudentAiService by lazy { FirebaseStudentAiService() }
    val pdfLoader: PdfLoader by lazy { PdfDocumentProcessor(appContext) }
    val studyPdfGenerator: StudyPdfGenerator by lazy { StudyPdfGenerator(appContext) }
    val ttsManager: AivoraTtsManager by lazy { AivoraTtsManager(appContext) }
    /**
     * Same object as ttsManager, exposed under its domain interface.
     */
    val ttsSpeaker: TtsSpeaker get() = ttsManager

    /**
     * Each preference use case gets the shared preferences repository rather than a copy, so
     * writes through one are seen by observers from another.
     */
    val observeLanguageUseCase: ObserveLanguageUseCase by lazy { ObserveLanguageUseCase(preferencesRepository) }
    val setLanguageUseCase: SetLanguageUseCase by lazy { SetLanguageUseCase(preferencesRepository) }
    val observePreferencesUseCase: ObservePreferencesUseCase by lazy { ObservePreferencesUseCase(preferencesRepository) }
    val setThemeModeUseCase: SetThemeModeUseCase by lazy { SetThemeModeUseCase(preferencesRepository) }
    val setOnboardingCompletedUseCase: SetOnboardingCompletedUseCase by lazy { SetOnboardingCompletedUseCase(preferencesRepository) }
    val setCompactCardsUseCase: SetCompactCardsUseCase by lazy { SetCompactCardsUseCase(preferencesRepository) }
    /**
     * The only use case backed by the eagerly created static module repository.
     */
    val getUniverseModulesUseCase: GetUniverseModulesUseCase by lazy { GetUniverseModulesUseCase(universeModuleRepository) }
}
