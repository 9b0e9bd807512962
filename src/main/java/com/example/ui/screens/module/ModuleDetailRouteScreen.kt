/*
 * Builds the detail page for one module. The route composable collects the dashboard state for
 * language and online status, and keeps one page scroll, one snackbar host, one speech recognizer
 * and one microphone-permission gate. It passes these to one private section composable per
 * ModuleId. Each section reads its own view model's state and forwards taps and edits to that view
 * model, while clipboard, share intents, pickers and permission requests are handled here in the
 * UI. Brain state is collected at the top level so the chat auto-scroll effect runs on the page.
 * SectionCard, ScrollRow, Pill and shareText are the shared building blocks.
 */
package com.example.ui.screens.module

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.domain.model.AppLanguage
import com.example.domain.model.AssistantMode
import com.example.domain.model.ModuleId
import com.example.domain.model.StudentTutorMode
import com.example.domain.model.StudyLabTab
import com.example.presentation.brain.BrainChatUiState
import com.example.presentation.brain.BrainChatViewModel
import com.example.presentation.brain.BrainGenerationState
import com.example.presentation.dashboard.DashboardUiState
import com.example.presentation.dashboard.DashboardViewModel
import com.example.presentation.future.FuturePlannerTab
import com.example.presentation.future.FutureRemindersUiState
import com.example.presentation.future.FutureRemindersViewModel
import com.example.presentation.lab.LabAiState
import com.example.presentation.lab.StudyLabUiState
import com.example.presentation.lab.StudyLabViewModel
import com.example.presentation.memory.MemoryVaultTab
import com.example.presentation.memory.MemoryVaultUiState
import com.example.presentation.memory.MemoryVaultViewModel
import com.example.presentation.memory.VaultSectionState
import com.example.presentation.voice.VoiceStudioUiState
import com.example.presentation.voice.VoiceStudioViewModel
import com.example.ui.components.AivoraCosmicBackground
import com.example.ui.components.AivoraSpeechRecognizerController
import com.example.ui.components.GlassCard
import com.example.ui.components.LanguageSelectorPill
import com.example.ui.components.moduleAccentColor
import com.example.ui.components.moduleIcon
import com.example.ui.localization.AivoraLocalization
import com.example.ui.localization.AivoraStrings
import com.example.ui.theme.AivoraTheme
import java.text.DateFormat
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * One page per module: a header (back, language, module switcher), the module's hero card and
 * its body. Every control calls the view-model method named by the reference classes here.
 */
@Composable
fun ModuleDetailRouteScreen(
    moduleId: ModuleId,
    dashboardViewModel: DashboardViewModel,
    memoryVaultViewModel: MemoryVaultViewModel,
    brainChatViewModel: BrainChatViewModel,
    studyLabViewModel: StudyLabViewModel,
    voiceStudioViewModel: VoiceStudioViewModel,
    futureRemindersViewModel: FutureRemindersViewModel,
    onOpenModule: (ModuleId) -> Unit,
    onBack: () -> Unit
) {
    // collectAsStateWithLifecycle collects only while the screen is at least STARTED, so the page
    // keeps its last values while in the background.
    val dashboardState by dashboardViewModel.uiState.collectAsStateWithLifecycle()
    // Any non-Ready state leaves ready null. Language then falls back to English, and the header
    // shows the offline badge.
    val ready = dashboardState as? DashboardUiState.Ready
    val language = ready?.selectedLanguage ?: AppLanguage.ENGLISH
    val strings = AivoraLocalization.get(language)
    // Keyed on moduleId, so getModuleById runs when the page first shows a module and again only
    // when the route switches to another module, not on every recomposition.
    val module = remember(moduleId) { dashboardViewModel.getModuleById(moduleId) }
    // The module's accent colour, passed to every section, card title and pill below.
    val color = moduleAccentColor(module.accent)
    val glass = AivoraTheme.glass
    val context = LocalContext.current
    // One scroll state for the whole column. The chat has no scroller of its own, so the Brain
    // effect below scrolls this same state.
    val scrollState = rememberScrollState()
    // remember keeps one host state for the page, and the Scaffold's snackbarHost reads it.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Each call launches its own coroutine, because showSnackbar suspends until the snackbar
    // leaves. Callers return at once, and further messages wait their turn in the host state.
    val showMessage: (String) -> Unit = { scope.launch { snackbarHostState.showSnackbar(it) } }

    // Kept as a State (not `by`) because scrollBrainChatToEnd reads it.
    val brainState = brainChatViewModel.uiState.collectAsStateWithLifecycle()
    // Re-runs whenever the message count changes and on every generation-state change, such as
    // Loading to Streaming. It passes along the module and the page scroll state.
    LaunchedEffect(brainState.value.messages.size, brainState.value.generationState) {
        scrollBrainChatToEnd(module, scrollState, brainState)
    }

    // One recognizer for the page; a mic tap runs once RECORD_AUDIO is granted.
    val speech = remember { AivoraSpeechRecognizerController(context) }
    // Holds the denial text and the action of the mic tap that is waiting on a permission answer;
    // null when nothing waits. A second tap before the answer replaces the first.
    var pendingMic by remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }
    // On the answer, runs the waiting action if permission was granted, otherwise shows its denial
    // text in a snackbar, and in both cases clears it. An answer with nothing waiting does
    // nothing.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        pendingMic?.let { (denied, action) -> if (granted) action() else showMessage(denied) }
        pendingMic = null
    }
    // Both mic sections start through this gate. With RECORD_AUDIO already granted, the action
    // runs at once; otherwise it is parked in pendingMic and the system request is launched.
    val withMic: (String, () -> Unit) -> Unit = { denied, action ->
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            action()
        } else {
            pendingMic = denied to action
            micPermission.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    AivoraCosmicBackground {
        // A transparent container lets the cosmic background show behind all content, and
        // safeDrawing insets keep the content clear of system bars and cutouts.
        Scaffold(
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets.safeDrawing,
            snackbarHost = { SnackbarHost(snackbarHostState) }
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(scrollState)
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Header row: back button at the start; network badge and language picker at the
                // end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Back is delegated to the caller; the screen does no navigation itself.
                    IconButton(onClick = onBack, modifier = Modifier.testTag("module_back_button")) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, strings.backToDashboard, tint = MaterialTheme.colorScheme.onSurface)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Only a Ready state with isOnline true counts as online; anything else
                        // shows the offline badge in violet.
                        val online = ready?.isOnline == true
                        Pill(if (online) strings.onlineModeBadge else strings.offlineModeBadge, if (online) glass.accentAqua else glass.accentViolet)
                        // The choice goes to the dashboard view model and comes back here through
                        // dashboardState, which recomputes language and strings.
                        LanguageSelectorPill(language, dashboardViewModel::onLanguageSelected)
                    }
                }
                ScrollRow {
                    // One chip per ModuleId, in declaration order, labelled with routeKey when the
                    // strings lack that module. Tapping the current module's chip does nothing;
                    // any other chip calls onOpenModule.
                    ModuleId.entries.forEach { id ->
                        FilterChip(
                            selected = id == moduleId,
                            onClick = { if (id != moduleId) onOpenModule(id) },
                            label = { Text(strings.modules[id]?.title ?: id.routeKey) },
                            leadingIcon = { Icon(moduleIcon(id), null, Modifier.size(18.dp)) }
                        )
                    }
                }
                // The hero card is drawn only when the strings hold an entry for this module;
                // otherwise the page goes straight to the module body.
                strings.modules[moduleId]?.let { copy ->
                    SectionCard {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(moduleIcon(moduleId), null, tint = color)
                            Text(copy.title, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onSurface)
                            // phaseTag comes from the dashboard's module record, not from the
                            // localized strings.
                            Pill(module.phaseTag, color)
                        }
                        Text(copy.subtitle, color = color, style = MaterialTheme.typography.titleSmall)
                        Text(copy.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        Pill(copy.stageBadge, color)
                        // Each planned capability becomes one bullet line.
                        copy.plannedCapabilities.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                    }
                }
                // Each non-Brain branch collects its view model's state only while that branch is
                // composed. Brain uses the state collected above for the scroll effect.
                when (moduleId) {
                    // Brain gets the shared recognizer, the mic gate and the snackbar callback.
                    ModuleId.BRAIN -> BrainSection(brainChatViewModel, brainState.value, strings, color, language, speech, withMic, showMessage)
                    ModuleId.VOICE -> {
                        val state by voiceStudioViewModel.uiState.collectAsStateWithLifecycle()
                        // Voice shares the recognizer and the mic gate but gets no snackbar; its
                        // errors appear in a dialog inside the section.
                        VoiceSection(voiceStudioViewModel, state, strings, color, language, speech, withMic)
                    }
                    ModuleId.MEMORY -> {
                        val state by memoryVaultViewModel.uiState.collectAsStateWithLifecycle()
                        // The Memory and Future sections take no language, recognizer or snackbar.
                        MemorySection(memoryVaultViewModel, state, strings, color)
                    }
                    ModuleId.LAB -> {
                        val state by studyLabViewModel.uiState.collectAsStateWithLifecycle()
                        // Lab gets the language for its offline reference cards and the snackbar
                        // for view-model feedback.
                        LabSection(studyLabViewModel, state, strings, color, language, showMessage)
                    }
                    ModuleId.FUTURE -> {
                        val state by futureRemindersViewModel.uiState.collectAsStateWithLifecycle()
                        FutureSection(futureRemindersViewModel, state, strings, color)
                    }
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// BRAIN
// ---------------------------------------------------------------------------

@Composable
private fun BrainSection(
    vm: BrainChatViewModel,
    state: BrainChatUiState,
    strings: AivoraStrings,
    color: Color,
    language: AppLanguage,
    speech: AivoraSpeechRecognizerController,
    withMic: (String, () -> Unit) -> Unit,
    showMessage: (String) -> Unit
) {
    val s = strings.brain
    val context = LocalContext.current
    // Keyed on the shared recognizer, so it is set up once while this section is composed. The
    // result from BrainChatSpeechDisposer(speech) runs its dispose step when the section leaves
    // composition, for example when the user switches modules.
    DisposableEffect(speech) { BrainChatSpeechDisposer(speech) }
    // Keyed on the feedback text: each new non-null value is shown once, then cleared through the
    // view model. showMessage only launches a coroutine, so the clear call runs without waiting
    // for the snackbar.
    LaunchedEffect(state.lastSavedFeedback) {
        state.lastSavedFeedback?.let {
            showMessage(it)
            vm.clearSavedFeedback()
        }
    }
    // The picker returns null when the user cancels, and then nothing is attached; a chosen Uri
    // goes to the view model as a string.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { vm.attachImageFromUri(it.toString()) }
    }
    // Only ONLINE_AI counts as online. Every other mode gets the offline badge, the offline search
    // input and the offline panel at the end.
    val online = state.activeMode == AssistantMode.ONLINE_AI

    SectionCard {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Pill(if (online) s.onlineAiBadge else s.offlineBasicBadge, color)
            // Flips manualOfflineMode; the label names the mode the tap will switch to.
            TextButton(onClick = { vm.setManualOfflineMode(!state.manualOfflineMode) }) {
                Text(if (state.manualOfflineMode) s.switchToOnlineLabel else s.switchToOfflineLabel)
            }
        }
        // The no-internet notice depends only on isNetworkOnline, not on the manual switch.
        if (!state.isNetworkOnline) Text(s.noInternetNotice, color = AivoraTheme.glass.accentViolet, style = MaterialTheme.typography.bodySmall)
        Text(s.conversationsTitle, style = MaterialTheme.typography.titleSmall)
        ScrollRow {
            // The new-chat button always leads the row, ahead of the stored conversations.
            OutlinedButton(onClick = vm::startNewConversation) { Text(s.newChatLabel) }
            // The chip whose id equals activeConversationId shows as selected. Its trailing delete
            // icon calls deleteConversation with that chip's id.
            state.conversations.forEach { conversation ->
                FilterChip(
                    selected = conversation.id == state.activeConversationId,
                    onClick = { vm.selectConversation(conversation.id) },
                    label = { Text(conversation.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    trailingIcon = {
                        Icon(
                            Icons.Outlined.DeleteOutline,
                            strings.vault.deleteLabel,
                            Modifier.size(18.dp).clickable { vm.deleteConversation(conversation.id) }
                        )
                    }
                )
            }
        }
        // Six tutor modes in a fixed order, each paired with its label; a chip shows as selected
        // when its mode equals state.tutorMode.
        ScrollRow {
            listOf(
                StudentTutorMode.GENERAL to s.modeGeneral,
                StudentTutorMode.MATHS to s.modeMaths,
                StudentTutorMode.SCIENCE to s.modeScience,
                StudentTutorMode.WRITING to s.modeWriting,
                StudentTutorMode.CODING to s.modeCoding,
                StudentTutorMode.PDF to s.modePdf
            ).forEach { (mode, label) ->
                FilterChip(selected = state.tutorMode == mode, onClick = { vm.selectTutorMode(mode) }, label = { Text(label) })
            }
        }
        // Edits chatSearchQuery. The messages drawn below come from visibleMessages, not from
        // messages.
        OutlinedTextField(
            value = state.chatSearchQuery,
            onValueChange = vm::updateChatSearchQuery,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(s.chatSearchPlaceholder) },
            singleLine = true
        )
    }

    // Starter prompts appear only when there are no messages and generation is Idle, so they
    // disappear once a prompt starts loading. When messages exist, a non-blank search that leaves
    // visibleMessages empty shows the no-match line instead.
    if (state.messages.isEmpty() && state.generationState is BrainGenerationState.Idle) {
        SectionCard(s.emptyChatTitle, color) {
            Text(s.emptyChatBody, style = MaterialTheme.typography.bodySmall)
            // Each starter button sends its own text as the prompt.
            s.starterPrompts.forEach { prompt ->
                OutlinedButton(onClick = { vm.sendPrompt(prompt) }, modifier = Modifier.fillMaxWidth()) { Text(prompt) }
            }
        }
    } else if (state.chatSearchQuery.isNotBlank() && state.visibleMessages.isEmpty()) {
        Text(s.chatSearchNoMatch, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // One bubble per visible message. A bubble shows as speaking only while TTS is speaking and
    // the active id is "brain_msg_" plus the message id, for example "brain_msg_42". Copy puts the
    // text on the clipboard under the label "AIVORA" and shows a toast; share opens a chooser
    // through shareText.
    state.visibleMessages.forEach { message ->
        ChatMessageBubble(
            message = message,
            isSpeaking = state.ttsState.isSpeaking && state.ttsState.activeSpeakId == "brain_msg_${message.id}",
            accent = color,
            strings = s,
            onToggleSpeak = { vm.toggleSpeakMessage(message) },
            onSaveToMemory = { vm.saveMessageToMemory(message) },
            onCopy = {
                context.getSystemService(ClipboardManager::class.java)
                    ?.setPrimaryClip(ClipData.newPlainText("AIVORA", message.content))
                showMessage(s.copiedToast)
            },
            onShare = { shareText(context, message.content, s.shareLabel) }
        )
    }
    // The status block under the messages: nothing when Idle, a spinner while Loading, the partial
    // reply while Streaming, and the error message with a dismiss button on Error.
    when (val generation = state.generationState) {
        BrainGenerationState.Idle -> Unit
        BrainGenerationState.Loading -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(20.dp), color = color)
            Text(s.thinkingLabel)
        }
        is BrainGenerationState.Streaming -> SectionCard {
            Text(generation.partialText)
            // A note marks partial text that comes from the fallback model.
            if (generation.usingFallbackModel) Text(s.fallbackNote, color = color, style = MaterialTheme.typography.labelSmall)
        }
        is BrainGenerationState.Error -> SectionCard {
            Text(generation.message, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = vm::dismissError) { Text(s.retryDismiss) }
        }
    }

    SectionCard {
        // The attachment row appears only while an image is attached.
        state.attachedImage?.let { image ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Decoded once per byte array. ByteArray keys compare by identity, so a new array
                // with equal bytes is decoded again. A failed decode yields null and skips only
                // the thumbnail.
                remember(image.jpegBytes) { BitmapFactory.decodeByteArray(image.jpegBytes, 0, image.jpegBytes.size)?.asImageBitmap() }
                    ?.let { Image(it, image.displayName, Modifier.size(56.dp)) }
                Text("${s.imageAttachedLabel}: ${image.displayName}", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = vm::clearAttachedImage) { Text(s.removeImageLabel) }
            }
        }
        // The spinner and the error row can appear alongside the attachment row; each depends on
        // its own field.
        if (state.isLoadingImage) CircularProgressIndicator(Modifier.size(20.dp), color = color)
        state.imageError?.let { error ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(error, Modifier.weight(1f), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = vm::clearImageError) { Text(s.retryDismiss) }
            }
        }
        // One field serves both inputs: online it edits draftPrompt, offline it edits
        // offlineSearchQuery. Each keeps its own text when the mode changes.
        OutlinedTextField(
            value = if (online) state.draftPrompt else state.offlineSearchQuery,
            onValueChange = if (online) vm::updateDraftPrompt else vm::updateOfflineSearchQuery,
            modifier = Modifier.fillMaxWidth().testTag("brain_input"),
            placeholder = { Text(if (online) s.inputPlaceholderOnline else s.inputPlaceholderOffline) },
            maxLines = 4
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The picker is limited to images.
            IconButton(onClick = {
                imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }) { Icon(Icons.Outlined.AddPhotoAlternate, s.pickImageLabel, tint = color) }
            // A tap while listening stops the session. Otherwise the start goes through withMic,
            // so the permission is requested first if it is missing.
            IconButton(onClick = {
                if (speech.isListening) {
                    speech.stopListening()
                } else {
                    // Of the callbacks, only onTranscript is passed, so the Brain view model is
                    // not told about listening changes; the icon tint and the label read
                    // speech.isListening instead.
                    withMic(s.micPermissionDenied) { speech.startListening(language, onTranscript = AppendVoiceTranscriptFunction(vm)) }
                }
            }) { Icon(Icons.Outlined.Mic, s.voiceMicLabel, tint = if (speech.isListening) MaterialTheme.colorScheme.error else color) }
            // An empty label still takes the weighted space, which keeps the send button at the
            // end of the row.
            Text(if (speech.isListening) s.listeningLabel else "", Modifier.weight(1f), style = MaterialTheme.typography.labelSmall)
            // Send passes null, whereas the starter buttons pass their prompt text.
            Button(onClick = { vm.sendPrompt(null) }) { Text(s.sendLabel) }
        }
    }
    // Offline only: the panel gets the quick-math result, the current search query and its
    // matches.
    if (!online) {
        BrainOfflineSearchPanel(state.offlineQuickMathResult, state.offlineSearchQuery, state.offlineMatches, s, color)
    }
}

// ---------------------------------------------------------------------------
// VOICE
// ---------------------------------------------------------------------------

@Composable
private fun VoiceSection(
    vm: VoiceStudioViewModel,
    state: VoiceStudioUiState,
    strings: AivoraStrings,
    color: Color,
    language: AppLanguage,
    speech: AivoraSpeechRecognizerController,
    withMic: (String, () -> Unit) -> Unit
) {
    val s = strings.voice
    val tts = state.ttsState
    // Same keyed pattern as the Brain section; VoiceStudioDisposable(speech) provides the dispose
    // step that runs when this section leaves composition.
    DisposableEffect(speech) { VoiceStudioDisposable(speech) }

    SectionCard {
        Pill(s.heroBadge, color)
        // tts.isReady picks between the engine-ready and engine-loading text.
        Text(if (tts.isReady) s.engineReadyLabel else s.engineLoadingLabel, style = MaterialTheme.typography.titleSmall)
        // The current voice label shows only when it is not blank.
        if (tts.voiceLabel.isNotBlank()) Text(tts.voiceLabel, color = color, style = MaterialTheme.typography.bodySmall)
        ScrollRow {
            Button(onClick = vm::playSampleGreeting) { Text(s.testFemaleVoiceLabel) }
            OutlinedButton(onClick = vm::stop) { Text(s.stopVoiceLabel) }
        }
        // format uses the default locale, so 1.25 may print as 1,25 in some locales.
        Text("${s.speedLabel}: ${"%.2f".format(tts.speechRate)}", style = MaterialTheme.typography.labelMedium)
        // Rate runs from 0.7 to 1.35 and pitch from 0.75 to 1.35; each slider move sends the raw
        // float to the view model.
        Slider(value = tts.speechRate, onValueChange = vm::setSpeechRate, valueRange = 0.7f..1.35f)
        Text("${s.pitchLabel}: ${"%.2f".format(tts.speechPitch)}", style = MaterialTheme.typography.labelMedium)
        Slider(value = tts.speechPitch, onValueChange = vm::setSpeechPitch, valueRange = 0.75f..1.35f)
        Text(s.voiceSelectionLabel, style = MaterialTheme.typography.titleSmall)
        // One row per available voice. Tapping the row and tapping its radio both call selectVoice
        // with the voice id, and the badge follows isOfflineReady.
        tts.availableVoices.forEach { voice ->
            Row(Modifier.fillMaxWidth().clickable { vm.selectVoice(voice.id) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = voice.id == tts.selectedVoiceId, onClick = { vm.selectVoice(voice.id) })
                Text(voice.displayLabel, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                Pill(if (voice.isOfflineReady) s.offlineVoiceBadge else s.cloudVoiceBadge, color)
            }
        }
    }

    SectionCard(s.sttCardTitle, color) {
        Text(s.sttHint, style = MaterialTheme.typography.bodySmall)
        // This button reads state.isListening from the view model, not speech.isListening as the
        // Brain mic does. The controller reports changes to the view model through the
        // onListeningChanged callback passed below.
        Button(onClick = {
            if (state.isListening) {
                speech.stopListening()
            } else {
                withMic(s.micPermissionDenied) {
                    // Unlike the Brain mic, listening changes, transcripts and errors all go to
                    // the view model; the transcript lambda adds false as the second argument.
                    speech.startListening(
                        language,
                        onListeningChanged = OnSttListeningChangedFunction(vm),
                        onTranscript = { OnSttTranscriptReceivedFunction(vm)(it, false) },
                        onError = OnSttErrorFunction(vm)
                    )
                }
            }
        }) { Text(if (state.isListening) s.stopListeningLabel else s.startListeningLabel) }
        // The transcript and its speak-back button show only when the transcript is not blank.
        if (state.recognizedTranscript.isNotBlank()) {
            Text(state.recognizedTranscript, style = MaterialTheme.typography.bodyMedium)
            OutlinedButton(onClick = vm::playRecognizedTranscript) { Text(s.sttSpeakBackLabel) }
        }
    }

    SectionCard(s.customTextTitle, color) {
        OutlinedTextField(
            value = state.customScript,
            onValueChange = vm::updateCustomScript,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(s.customTextHint) },
            minLines = 2
        )
        // Speaks whatever customScript holds; no text argument is passed here.
        Button(onClick = vm::playCustomScript) { Text(s.speakCustomLabel) }
    }

    SectionCard(s.savedAudioTitle, color) {
        // The empty text shows only when both lists are empty, and in that case the loop below
        // draws nothing.
        if (state.savedAnswers.isEmpty() && state.pinnedNotes.isEmpty()) {
            Text(s.emptySavedAudio, style = MaterialTheme.typography.bodySmall)
        }
        // Answers come first, then pinned notes, each tagged with a prefixed speak id so equal row
        // ids from the two tables stay distinct: answer 3 becomes "voice_answer_3" and note 3
        // becomes "voice_note_3".
        val items = state.savedAnswers.map { Triple("voice_answer_${it.id}", it.question, it.answer) } +
            state.pinnedNotes.map { Triple("voice_note_${it.id}", it.title, it.content) }
        items.forEach { (speakId, title, text) ->
            val playing = tts.isSpeaking && tts.activeSpeakId == speakId
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), maxLines = 2, overflow = TextOverflow.Ellipsis)
                // One button both plays and stops: playOrStopItem gets the speak id and the text,
                // and the label shows stop while that id is the one speaking.
                TextButton(onClick = { vm.playOrStopItem(speakId, text) }) {
                    Text(if (playing) s.stopVoiceLabel else s.speakCustomLabel)
                }
            }
        }
    }

    (tts.errorMessage ?: state.sttError)?.let { error ->
        AlertDialog(
            onDismissRequest = vm::clearError,
            confirmButton = { TextButton(onClick = vm::clearError) { Text(s.okLabel) } },
            text = { Text(error) }
        )
    }
}

// ---------------------------------------------------------------------------
// MEMORY
// ---------------------------------------------------------------------------

@Composable
private fun MemorySection(vm: MemoryVaultViewModel, state: MemoryVaultUiState, strings: AivoraStrings, color: Color) {
    val s = strings.vault
    SectionCard {
        ScrollRow {
            // Two tab chips plus an offline badge; the selected tab decides which add button and
            // which list are shown below.
            FilterChip(state.selectedTab == MemoryVaultTab.NOTES, { vm.onTabSelected(MemoryVaultTab.NOTES) }, { Text(s.notesTab) })
            FilterChip(state.selectedTab == MemoryVaultTab.SAVED_ANSWERS, { vm.onTabSelected(MemoryVaultTab.SAVED_ANSWERS) }, { Text(s.savedAnswersTab) })
            Pill(s.offlineBadge, color)
        }
        // The trailing clear button shows only for a non-empty query and sets the query back to an
        // empty string.
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = vm::updateSearchQuery,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(s.searchPlaceholder) },
            singleLine = true,
            trailingIcon = {
                if (state.searchQuery.isNotEmpty()) TextButton(onClick = { vm.updateSearchQuery("") }) { Text(s.searchClearLabel) }
            }
        )
        // An action error shows with its own dismiss button.
        state.actionError?.let { error ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(error, Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                TextButton(onClick = vm::dismissActionError) { Text(s.dismissLabel) }
            }
        }
        // Adds a note or a saved answer, depending on the selected tab.
        if (state.selectedTab == MemoryVaultTab.NOTES) {
            Button(onClick = vm::openCreateNote) { Text(s.addNoteCta) }
        } else {
            Button(onClick = vm::openCreateSavedAnswer) { Text(s.addAnswerCta) }
        }
    }

    if (state.selectedTab == MemoryVaultTab.NOTES) {
        // Notes go through VaultList with their section state and hasAnyNotes. Tapping a card
        // opens the view dialog, and each card carries its own pin, edit and delete controls.
        VaultList(state.notesState, state.hasAnyNotes, s.emptyNotesTitle, s.emptyNotesBody, strings, vm::retryLoad) { note ->
            GlassCard(Modifier.fillMaxWidth(), cornerRadius = 18.dp, onClick = { vm.openViewNote(note) }, contentPadding = PaddingValues(14.dp)) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(note.title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        if (note.isPinned) Pill(s.pinnedBadge, color)
                        // The pin icon takes the accent tint when the note is pinned and a muted
                        // tint otherwise; a tap sends the whole note to togglePinNote.
                        IconButton(onClick = { vm.togglePinNote(note) }) {
                            Icon(Icons.Outlined.PushPin, s.pinNoteLabel, tint = if (note.isPinned) color else MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    Text(note.content, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    // A non-blank tag shows with a hash prefix, so tag "exam" shows as "#exam".
                    if (note.tag.isNotBlank()) Text("#${note.tag}", color = color, style = MaterialTheme.typography.labelSmall)
                    Row {
                        TextButton(onClick = { vm.openEditNote(note) }) { Text(s.editLabel) }
                        // Deleting from the list goes straight to the view model, with no
                        // confirmation step here.
                        TextButton(onClick = { vm.deleteNote(note.id) }) { Text(s.deleteLabel, color = MaterialTheme.colorScheme.error) }
                    }
                }
            }
        }
    } else {
        // Saved answers take the same VaultList path with hasAnyAnswers. The answer is cut to
        // three lines, and the category shows only when it is not blank.
        VaultList(state.savedAnswersState, state.hasAnyAnswers, s.emptyAnswersTitle, s.emptyAnswersBody, strings, vm::retryLoad) { item ->
            GlassCard(Modifier.fillMaxWidth(), cornerRadius = 18.dp, onClick = { vm.openViewSavedAnswer(item) }, contentPadding = PaddingValues(14.dp)) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(item.question, fontWeight = FontWeight.SemiBold)
                    Text(item.answer, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    if (item.category.isNotBlank()) Text(item.category, color = color, style = MaterialTheme.typography.labelSmall)
                    Row {
                        TextButton(onClick = { vm.openEditSavedAnswer(item) }) { Text(s.editLabel) }
                        TextButton(onClick = { vm.deleteSavedAnswer(item.id) }) { Text(s.deleteLabel, color = MaterialTheme.colorScheme.error) }
                    }
                }
            }
        }
    }

    // Each dialog below is shown while its state field is non-null and is closed by the matching
    // dismiss call.
    state.viewingNote?.let { note ->
        AlertDialog(
            onDismissRequest = vm::dismissViewNote,
            title = { Text(note.title) },
            text = { Text(note.content) },
            confirmButton = { TextButton(onClick = vm::dismissViewNote) { Text(s.closeLabel) } },
            dismissButton = {
                Row {
                    // Edit only calls openEditNote. Delete first dismisses the view, then calls
                    // deleteNote with the same id.
                    TextButton(onClick = { vm.openEditNote(note) }) { Text(s.editLabel) }
                    TextButton(onClick = { vm.dismissViewNote(); vm.deleteNote(note.id) }) { Text(s.deleteLabel) }
                }
            }
        )
    }
    state.viewingSavedAnswer?.let { item ->
        AlertDialog(
            onDismissRequest = vm::dismissViewSavedAnswer,
            title = { Text(item.question) },
            text = { Text(item.answer) },
            confirmButton = { TextButton(onClick = vm::dismissViewSavedAnswer) { Text(s.closeLabel) } },
            dismissButton = {
                Row {
                    TextButton(onClick = { vm.openEditSavedAnswer(item) }) { Text(s.editLabel) }
                    // Same order as for notes: the view is dismissed before the delete call.
                    TextButton(onClick = { vm.dismissViewSavedAnswer(); vm.deleteSavedAnswer(item.id) }) { Text(s.deleteLabel) }
                }
            }
        )
    }
    // An id of 0 marks a new note and selects the new-note title; any other id edits an existing
    // note.
    state.noteEditor?.let { editor ->
        AlertDialog(
            onDismissRequest = vm::dismissNoteEditor,
            title = { Text(if (editor.id == 0L) s.newNoteTitle else s.editNoteTitle) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each field passes only its own named argument to updateNoteEditor; for
                    // example, typing a title calls updateNoteEditor(title = it).
                    OutlinedTextField(editor.title, { vm.updateNoteEditor(title = it) }, Modifier.fillMaxWidth(), label = { Text(s.noteTitleLabel) }, singleLine = true)
                    OutlinedTextField(editor.content, { vm.updateNoteEditor(content = it) }, Modifier.fillMaxWidth(), label = { Text(s.noteContentLabel) }, minLines = 3)
                    OutlinedTextField(editor.tag, { vm.updateNoteEditor(tag = it) }, Modifier.fillMaxWidth(), label = { Text(s.noteTagLabel) }, singleLine = true)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Switch(checked = editor.isPinned, onCheckedChange = { vm.updateNoteEditor(isPinned = it) })
                        Text(s.pinNoteLabel, Modifier.padding(start = 8.dp))
                    }
                    // Save hands saveNote the localized validation text. The message shown here is
                    // whatever validationError the view model has put in state.
                    editor.validationError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = { Button(onClick = { vm.saveNote(s.noteValidationError) }) { Text(s.saveLabel) } },
            dismissButton = { TextButton(onClick = vm::dismissNoteEditor) { Text(s.cancelLabel) } }
        )
    }
    // Same structure as the note editor: id 0 selects the new-answer title, and saveSavedAnswer
    // receives the localized validation text.
    state.savedAnswerEditor?.let { editor ->
        AlertDialog(
            onDismissRequest = vm::dismissSavedAnswerEditor,
            title = { Text(if (editor.id == 0L) s.newAnswerTitle else s.editAnswerTitle) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The question field is multi-line, while the category field stays
                    // single-line.
                    OutlinedTextField(editor.question, { vm.updateSavedAnswerEditor(question = it) }, Modifier.fillMaxWidth(), label = { Text(s.questionLabel) })
                    OutlinedTextField(editor.answer, { vm.updateSavedAnswerEditor(answer = it) }, Modifier.fillMaxWidth(), label = { Text(s.answerLabel) }, minLines = 3)
                    OutlinedTextField(editor.category, { vm.updateSavedAnswerEditor(category = it) }, Modifier.fillMaxWidth(), label = { Text(s.categoryLabel) }, singleLine = true)
                    editor.validationError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = { Button(onClick = { vm.saveSavedAnswer(s.answerValidationError) }) { Text(s.saveLabel) } },
            dismissButton = { TextButton(onClick = vm::dismissSavedAnswerEditor) { Text(s.cancelLabel) } }
        )
    }
}

/**
 * Draws one vault section according to its state: a loading line, an error card with a retry
 * button, an empty message, or every item through the item slot.
 */
@Composable
private fun <T> VaultList(
    section: VaultSectionState<T>,
    hasAny: Boolean,
    emptyTitle: String,
    emptyBody: String,
    strings: AivoraStrings,
    onRetry: () -> Unit,
    item: @Composable (T) -> Unit
) {
    val s = strings.vault
    when (section) {
        VaultSectionState.Loading -> Text(s.loadingMessage, color = MaterialTheme.colorScheme.onSurfaceVariant)
        is VaultSectionState.Error -> SectionCard(s.errorBannerTitle) {
            Text(section.message, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onRetry) { Text(s.retryLabel) }
        }
        // Empty with hasAny true shows the no-search-match line; with hasAny false, it shows the
        // empty card built from emptyTitle and emptyBody.
        VaultSectionState.Empty -> if (hasAny) {
            Text(s.noSearchMatchesTitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            SectionCard(emptyTitle) { Text(emptyBody, style = MaterialTheme.typography.bodySmall) }
        }
        is VaultSectionState.Content -> section.items.forEach { item(it) }
    }
}

// ---------------------------------------------------------------------------
// LAB
// ---------------------------------------------------------------------------

@Composable
private fun LabSection(
    vm: StudyLabViewModel,
    state: StudyLabUiState,
    strings: AivoraStrings,
    color: Color,
    language: AppLanguage,
    showMessage: (String) -> Unit
) {
    val l = strings.lab
    val context = LocalContext.current
    // Only ONLINE_AI counts as online here, as in the Brain section.
    val online = state.activeMode == AssistantMode.ONLINE_AI
    // OpenDocument is launched with the PDF MIME type below. A cancelled pick returns null and
    // loads nothing; a chosen Uri goes to the view model as a string.
    val pdfPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { vm.loadPdfFromUri(it.toString()) }
    }
    // Same one-shot snackbar pattern as the Brain feedback: show the message, then clear it
    // through the view model.
    LaunchedEffect(state.feedbackMessage) {
        state.feedbackMessage?.let {
            showMessage(it)
            vm.clearFeedback()
        }
    }
    // Fixed chip order for the seven tabs; the same pairs also supply tabLabel.
    val tabs = listOf(
        StudyLabTab.MATHS to l.tabMaths,
        StudyLabTab.WRITING to l.tabWriting,
        StudyLabTab.CODING to l.tabCoding,
        StudyLabTab.PDF to l.tabPdf,
        StudyLabTab.QUIZ to l.tabQuiz,
        StudyLabTab.CAREER to l.tabCareer,
        StudyLabTab.PROGRESS to l.tabProgress
    )
    // first throws if selectedTab has no pair in tabs, so any new tab needs a pair here as well as
    // a branch below.
    val tabLabel = tabs.first { it.first == state.selectedTab }.second

    SectionCard {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Pill(if (online) l.onlineBadge else l.offlineBadge, color)
            TextButton(onClick = { vm.setManualOfflineMode(!state.manualOfflineMode) }) {
                // The manual-offline labels reuse the Brain strings.
                Text(if (state.manualOfflineMode) strings.brain.switchToOnlineLabel else strings.brain.switchToOfflineLabel)
            }
        }
        ScrollRow {
            tabs.forEach { (tab, label) ->
                FilterChip(selected = state.selectedTab == tab, onClick = { vm.selectTab(tab) }, label = { Text(label) })
            }
        }
    }

    // One body per tab. The offline reference cards and the AI output card below are drawn after
    // it, whatever the tab.
    when (state.selectedTab) {
        StudyLabTab.MATHS -> {
            SectionCard(l.mathsTitle, color) {
                OutlinedTextField(state.mathPrompt, vm::updateMathPrompt, Modifier.fillMaxWidth(), placeholder = { Text(l.mathsHint) }, minLines = 2)
                ScrollRow {
                    // The two buttons differ only in the fixed English instruction they pass to
                    // runMathsAi.
                    Button(onClick = { vm.runMathsAi("Solve this step by step, showing every working line and the final answer.") }) { Text(l.solveStepsLabel) }
                    OutlinedButton(onClick = { vm.runMathsAi("Explain the formula or concept behind this, with a short worked example.") }) { Text(l.explainFormulaLabel) }
                }
            }
            SectionCard(l.calculatorTitle, color) {
                // The offline calculator edits offlineExpressionInput; evaluation runs only when
                // the button is pressed.
                OutlinedTextField(
                    state.offlineExpressionInput,
                    vm::updateOfflineExpression,
                    Modifier.fillMaxWidth().testTag("lab_calculator_input"),
                    placeholder = { Text(l.calculatorHint) },
                    singleLine = true
                )
                Button(onClick = vm::evaluateOfflineExpression) { Text(l.calculateLabel) }
                // A result shows with an equals-sign prefix, for example "= 12"; an error shows
                // beneath it in the error colour.
                state.offlineExpressionResult?.let { Text("= $it", style = MaterialTheme.typography.titleLarge, color = color) }
                state.offlineExpressionError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
            SectionCard(l.quadraticTitle, color) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // a, b and c stay strings in state; each field passes only its own named
                    // argument to updateQuadratic.
                    OutlinedTextField(state.quadA, { vm.updateQuadratic(a = it) }, Modifier.weight(1f), label = { Text("a") }, singleLine = true)
                    OutlinedTextField(state.quadB, { vm.updateQuadratic(b = it) }, Modifier.weight(1f), label = { Text("b") }, singleLine = true)
                    OutlinedTextField(state.quadC, { vm.updateQuadratic(c = it) }, Modifier.weight(1f), label = { Text("c") }, singleLine = true)
                }
                // quadResult is shown exactly as the view model formats it.
                Button(onClick = vm::solveOfflineQuadratic) { Text(l.findRootsLabel) }
                state.quadResult?.let { Text(it, color = color) }
            }
        }
        StudyLabTab.WRITING -> SectionCard(l.writingTitle, color) {
            OutlinedTextField(state.writingPrompt, vm::updateWritingPrompt, Modifier.fillMaxWidth(), placeholder = { Text(l.writingHint) }, minLines = 3)
            // Counts the non-blank pieces after splitting on whitespace: "  two words " splits
            // into "", "two", "words", "" and counts 2.
            Text("${l.wordsLabel}: ${state.writingPrompt.split(Regex("\\s+")).count { it.isNotBlank() }}", style = MaterialTheme.typography.labelSmall)
            ScrollRow {
                // The three writing actions pass fixed English instructions to runWritingAi;
                // translate asks for either direction between English and Kannada.
                Button(onClick = { vm.runWritingAi("Polish and structure this text: fix grammar and improve clarity, keeping the meaning.") }) { Text(l.polishLabel) }
                OutlinedButton(onClick = { vm.runWritingAi("Translate this text between English and Kannada, keeping the meaning exact.") }) { Text(l.translateLabel) }
                OutlinedButton(onClick = { vm.runWritingAi("Summarize this text into short, clear key points.") }) { Text(l.summarizeLabel) }
            }
            // The note title is the first line of the trimmed draft, cut to 60 characters; for
            // example, "  Intro\nBody" gives "Intro". The whole draft is the content, and
            // l.tabWriting is the third argument.
            TextButton(onClick = {
                vm.saveDraftAsNote(state.writingPrompt.trim().lineSequence().first().take(60), state.writingPrompt, l.tabWriting)
            }) { Text(l.saveDraftAsNoteLabel) }
        }
        StudyLabTab.CODING -> SectionCard(l.codingTitle, color) {
            OutlinedTextField(state.codingPrompt, vm::updateCodingPrompt, Modifier.fillMaxWidth(), placeholder = { Text(l.codingHint) }, minLines = 3)
            ScrollRow {
                // The coding actions likewise differ only in the instruction passed to
                // runCodingAi.
                Button(onClick = { vm.runCodingAi("Explain this code line by line in simple terms.") }) { Text(l.explainCodeLabel) }
                OutlinedButton(onClick = { vm.runCodingAi("Find the bugs in this code and show the corrected version.") }) { Text(l.findBugsLabel) }
                OutlinedButton(onClick = { vm.runCodingAi("Generate a short, well-commented example program for this topic.") }) { Text(l.generateExampleLabel) }
            }
        }
        StudyLabTab.PDF -> {
            // The PDF card receives only state and callbacks; creating a PDF from here opens the
            // dialog with an empty title and body.
            PdfAssistantCard(
                uiState = state,
                strings = l,
                color = color,
                isOnline = online,
                onPickPdfClick = { pdfPicker.launch(arrayOf("application/pdf")) },
                onClearPdf = vm::clearPdfAttachment,
                onUpdatePdfPrompt = vm::updatePdfPrompt,
                onRunPdfAi = vm::runPdfAi,
                onOpenPagePreview = vm::openPdfPagePreview,
                onOpenCreatePdf = { vm.openCreatePdfDialog("", "") }
            )
            // Shares the generated PDF by ACTION_SEND, with the Uri as EXTRA_STREAM and a read
            // grant for the receiving app. runCatching drops a failed start, and
            // clearGeneratedPdfUri runs either way.
            state.pdfTools.generatedPdfUri?.let { uri ->
                SectionCard {
                    Text(l.pdfGeneratedMessage, color = color)
                    Button(onClick = {
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "application/pdf"
                            putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        runCatching { context.startActivity(Intent.createChooser(intent, l.sharePdfLabel)) }
                        vm.clearGeneratedPdfUri()
                    }) { Text(l.sharePdfLabel) }
                }
            }
        }
        // The quiz body lives in LabQuiz.
        StudyLabTab.QUIZ -> LabQuiz(vm, state, strings, color, language)
        StudyLabTab.CAREER -> {
            val career = state.careerState
            SectionCard(l.careerTitle, color) {
                OutlinedTextField(career.interestsInput, vm::updateCareerInput, Modifier.fillMaxWidth(), placeholder = { Text(l.careerHint) })
                ScrollRow {
                    // The AI plan button is disabled while a plan is generating; the offline
                    // blueprint button stays available.
                    Button(onClick = vm::generateCareerPlanOnline, enabled = !career.isGenerating) { Text(l.careerAiPlanLabel) }
                    OutlinedButton(onClick = vm::loadOfflineCareerBlueprint) { Text(l.careerOfflineLabel) }
                }
                if (career.isGenerating) CircularProgressIndicator(Modifier.size(20.dp), color = color)
                career.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
            // The plan renders outside the input card: a summary, then one card per path, with
            // skills joined by bullets and learning steps numbered from 1.
            career.plan?.let { plan ->
                Text(plan.streamSummary, style = MaterialTheme.typography.bodyMedium)
                plan.paths.forEach { path ->
                    SectionCard(path.title, color) {
                        Text(path.summary, style = MaterialTheme.typography.bodySmall)
                        Text(l.keySkillsLabel, fontWeight = FontWeight.SemiBold)
                        Text(path.skills.joinToString(" • "), style = MaterialTheme.typography.bodySmall)
                        Text(l.learningPathLabel, fontWeight = FontWeight.SemiBold)
                        path.learningSteps.forEachIndexed { i, step -> Text("${i + 1}. $step", style = MaterialTheme.typography.bodySmall) }
                        // Sends the whole path to addCareerPathToMissions.
                        OutlinedButton(onClick = { vm.addCareerPathToMissions(path) }) { Text(l.addToMissionsLabel) }
                    }
                }
            }
        }
        StudyLabTab.PROGRESS -> {
            SectionCard(l.tabProgress, color) {
                OutlinedTextField(state.progressTopicInput, { vm.updateProgressInputs(topic = it) }, Modifier.fillMaxWidth(), label = { Text(l.progressTopicHint) }, singleLine = true)
                OutlinedTextField(state.progressSubjectInput, { vm.updateProgressInputs(subject = it) }, Modifier.fillMaxWidth(), label = { Text(l.progressSubjectHint) }, singleLine = true)
                // Minutes stay as text in state; each field passes only its own named argument to
                // updateProgressInputs.
                OutlinedTextField(state.progressMinutesInput, { vm.updateProgressInputs(minutes = it) }, Modifier.fillMaxWidth(), label = { Text(l.minutesLabel) }, singleLine = true)
                Text("${l.confidenceLabel}: ${state.progressPercentInput}%", style = MaterialTheme.typography.labelMedium)
                // The slider works in floats, and each move rounds to the nearest integer; for
                // example, 42.6 is sent as 43.
                Slider(
                    value = state.progressPercentInput.toFloat(),
                    onValueChange = { vm.updateProgressInputs(percent = it.roundToInt()) },
                    valueRange = 0f..100f
                )
                Button(onClick = vm::saveStudyProgressEntry) { Text(l.logSessionLabel) }
            }
            // The empty-state text and the logged entries are drawn below the input card.
            if (state.studyProgressList.isEmpty()) Text(l.progressEmptyBody, color = MaterialTheme.colorScheme.onSurfaceVariant)
            state.studyProgressList.forEach { entry ->
                SectionCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(entry.topic, fontWeight = FontWeight.SemiBold)
                            Text(
                                "${entry.subject} • ${entry.progressPercent}% • ${entry.minutesStudied} ${l.minutesLabel}",
                                color = color,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        // Deletes by entry id, with no confirmation step here.
                        TextButton(onClick = { vm.deleteStudyProgressEntry(entry.id) }) { Text(l.deleteLabel, color = MaterialTheme.colorScheme.error) }
                    }
                }
            }
        }
    }

    // The offline reference cards are those whose category equals the selected tab. Kannada uses
    // the Kn fields; any other language uses the En fields.
    val references = state.offlineCards.filter { it.category == state.selectedTab }
    if (references.isNotEmpty()) {
        SectionCard(l.offlineReferenceTitle, color) {
            references.forEach { card ->
                val kn = language == AppLanguage.KANNADA
                Text(if (kn) card.titleKn else card.titleEn, fontWeight = FontWeight.SemiBold)
                Text(if (kn) card.bodyKn else card.bodyEn, style = MaterialTheme.typography.bodySmall)
            }
        }
    }

    val ai = state.aiState
    // The output card shows for every AI state except Idle.
    if (ai !is LabAiState.Idle) {
        SectionCard(l.aiOutputTitle, color) {
            // Only Success and Streaming carry text. Error and Loading give null, which hides the
            // action buttons below.
            val text = when (ai) {
                is LabAiState.Success -> ai.text
                is LabAiState.Streaming -> ai.text
                else -> null
            }
            when (ai) {
                is LabAiState.Error -> Text(ai.message, color = MaterialTheme.colorScheme.error)
                LabAiState.Loading -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = color)
                    Text(l.generatingLabel)
                }
                else -> Text(text.orEmpty())
            }
            // The actions show while text is streaming as well as after success, as long as the
            // text is not blank.
            if (!text.isNullOrBlank()) {
                // The saved title is the tab's prompt (on the PDF tab, the file name, or the PDF
                // prompt when there is none), trimmed and cut to 80 characters. A blank result, as
                // on the quiz tab, falls back to the tab label.
                val title = when (state.selectedTab) {
                    StudyLabTab.MATHS -> state.mathPrompt
                    StudyLabTab.WRITING -> state.writingPrompt
                    StudyLabTab.CODING -> state.codingPrompt
                    StudyLabTab.PDF -> state.pdfAttachment?.displayName ?: state.pdfPrompt
                    else -> ""
                }.trim().take(80).ifBlank { tabLabel }
                // The read-aloud button shows stop only while TTS is speaking the fixed
                // "lab_ai_output" id, the same id that toggleSpeakText receives.
                val speaking = state.ttsState.isSpeaking && state.ttsState.activeSpeakId == "lab_ai_output"
                ScrollRow {
                    Button(onClick = { vm.saveAiResultToMemory(title, text, tabLabel) }) { Text(l.saveAnswerLabel) }
                    OutlinedButton(onClick = { vm.saveDraftAsNote(title, text, tabLabel) }) { Text(l.saveNoteLabel) }
                    OutlinedButton(onClick = { vm.toggleSpeakText("lab_ai_output", text) }) { Text(if (speaking) l.stopAudioLabel else l.readAloudLabel) }
                    OutlinedButton(onClick = { vm.openCreatePdfDialog(title, text) }) { Text(l.createPdfTitle) }
                }
            }
            // Close calls dismissAiResult for every non-Idle state, errors included.
            TextButton(onClick = vm::dismissAiResult) { Text(l.closeLabel) }
        }
    }

    // The preview shows only when an attachment exists and has a page image at that index;
    // getOrNull skips an index past the end.
    state.pdfTools.previewPageIndex?.let { index ->
        state.pdfAttachment?.pageJpegs?.getOrNull(index)?.let { bytes ->
            // The dialog prints the index as given, so the page number is passed one-based.
            PdfPagePreviewDialog(bytes, index + 1, l, vm::dismissPdfPagePreview)
        }
    }
    // The create dialog is driven entirely by pdfTools state and sends every edit and action to
    // the view model.
    if (state.pdfTools.isCreateDialogOpen) {
        CreateStudyPdfDialog(
            title = state.pdfTools.createTitle,
            body = state.pdfTools.createBody,
            isGenerating = state.pdfTools.isGeneratingPdf,
            strings = l,
            color = color,
            onUpdateFields = vm::updateCreatePdfFields,
            onGenerate = vm::generateStudyPdf,
            onDismiss = vm::dismissCreatePdfDialog
        )
    }
}

/**
 * Quiz tab body: the topic input and generation buttons, then either QuizFlashcardsSection when
 * there is no payload or the payload's flashcards and question flow, and finally the stored
 * attempts.
 */
@Composable
private fun LabQuiz(vm: StudyLabViewModel, state: StudyLabUiState, strings: AivoraStrings, color: Color, language: AppLanguage) {
    val l = strings.lab
    val quiz = state.quizState
    SectionCard(l.quizTitle, color) {
        OutlinedTextField(quiz.topicInput, vm::updateQuizTopic, Modifier.fillMaxWidth(), placeholder = { Text(l.quizTopicHint) }, singleLine = true)
        ScrollRow {
            // Online generation is disabled while a quiz is generating; the offline starter is
            // always enabled.
            Button(onClick = vm::generateQuizOnline, enabled = !quiz.isGenerating) { Text(l.generateQuizLabel) }
            OutlinedButton(onClick = vm::loadOfflineStarterQuiz) { Text(l.offlineStarterLabel) }
        }
        if (quiz.isGenerating) CircularProgressIndicator(Modifier.size(20.dp), color = color)
        quiz.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
    val payload = quiz.payload
    // Without a payload, the tab falls back to QuizFlashcardsSection, which receives only the
    // language and the accent.
    if (payload == null) {
        QuizFlashcardsSection(language, color)
    } else {
        if (payload.flashcards.isNotEmpty()) {
            SectionCard(l.flashcardsTitle, color) {
                Text(l.flashcardFlipHint, style = MaterialTheme.typography.bodySmall)
                // Tapping a card toggles its index. Indices in flippedFlashcards show the back and
                // all others the front, so the set {1} flips only the second card.
                payload.flashcards.forEachIndexed { index, card ->
                    GlassCard(Modifier.fillMaxWidth(), cornerRadius = 16.dp, onClick = { vm.toggleFlashcard(index) }, contentPadding = PaddingValues(14.dp)) {
                        Text(if (index in quiz.flippedFlashcards) card.back else card.front)
                    }
                }
            }
        }
        SectionCard(payload.topic, color) {
            // getOrNull gives null when the index passes the last question or the list is empty.
            // Both cases show the completion card, which for an empty list reads correctCount / 0.
            val question = payload.questions.getOrNull(quiz.currentQuestionIndex)
            if (quiz.isFinished || question == null) {
                Text(l.quizCompletedTitle, style = MaterialTheme.typography.headlineSmall, color = color)
                Text("${quiz.correctCount} / ${payload.questions.size}", style = MaterialTheme.typography.titleLarge)
                Button(onClick = vm::resetQuiz) { Text(l.tryAnotherQuizLabel) }
            } else {
                // The question counter is one-based: index 0 of 5 reads "1 / 5".
                Text("${l.questionLabel} ${quiz.currentQuestionIndex + 1} / ${payload.questions.size}", style = MaterialTheme.typography.labelMedium)
                Text(question.question, fontWeight = FontWeight.SemiBold)
                // Colour order matters. After a check, the correct option is green even when it
                // was the one picked, and only a wrong pick turns red. Before the check, the
                // picked option takes the accent tint. Options stop taking clicks once the answer
                // is checked.
                question.options.forEachIndexed { index, option ->
                    val background = when {
                        quiz.isAnswerChecked && index == question.correctIndex -> Color(0xFF1B8A62).copy(alpha = 0.3f)
                        quiz.isAnswerChecked && index == quiz.selectedOptionIndex -> Color(0xFFC65A5A).copy(alpha = 0.3f)
                        index == quiz.selectedOptionIndex -> color.copy(alpha = 0.25f)
                        else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
                    }
                    Text(
                        option,
                        Modifier
                            .fillMaxWidth()
                            .background(background, RoundedCornerShape(12.dp))
                            .clickable(enabled = !quiz.isAnswerChecked) { vm.selectQuizOption(index) }
                            .padding(12.dp)
                    )
                }
                if (!quiz.isAnswerChecked) {
                    // Check is disabled until an option is picked.
                    Button(onClick = vm::checkQuizAnswer, enabled = quiz.selectedOptionIndex != null) { Text(l.checkAnswerLabel) }
                } else {
                    // After checking, the explanation shows and the button moves to the next
                    // question. It reads finish on the last question; for example, at index 4 of
                    // 5, since 4 + 1 >= 5.
                    Text(question.explanation, style = MaterialTheme.typography.bodySmall)
                    Button(onClick = vm::nextQuizQuestion) {
                        Text(if (quiz.currentQuestionIndex + 1 >= payload.questions.size) l.finishQuizLabel else l.nextQuestionLabel)
                    }
                }
            }
        }
    }
    // History lists each stored attempt as topic and score over total, and shows only when there
    // is at least one attempt.
    if (quiz.attempts.isNotEmpty()) {
        SectionCard(l.quizHistoryTitle, color) {
            quiz.attempts.forEach { attempt ->
                Text("${attempt.topic}: ${attempt.score} / ${attempt.totalQuestions}", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

// ---------------------------------------------------------------------------
// FUTURE
// ---------------------------------------------------------------------------

@Composable
private fun FutureSection(vm: FutureRemindersViewModel, state: FutureRemindersUiState, strings: AivoraStrings, color: Color) {
    val f = strings.future
    val context = LocalContext.current
    // Before API 33, notifications need no runtime permission, so the flag starts true; otherwise
    // it reflects the grant at first composition. remember has no key, so afterwards only the
    // launcher result changes it.
    var notificationsAllowed by remember {
        mutableStateOf(
            Build.VERSION.SDK_INT < 33 ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        )
    }
    // The request result overwrites the flag, so a denial keeps the notice and the enable button
    // visible.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { notificationsAllowed = it }

    SectionCard {
        Pill(f.roadmapBadge, color)
        ScrollRow {
            // Two tabs, reminders and missions; the rest of the section follows the selection.
            FilterChip(state.selectedTab == FuturePlannerTab.REMINDERS, { vm.selectTab(FuturePlannerTab.REMINDERS) }, { Text(f.tabReminders) })
            FilterChip(state.selectedTab == FuturePlannerTab.MISSIONS, { vm.selectTab(FuturePlannerTab.MISSIONS) }, { Text(f.tabMissions) })
        }
    }

    if (state.selectedTab == FuturePlannerTab.REMINDERS) {
        SectionCard(f.remindersTitle, color) {
            OutlinedTextField(state.draftTitle, vm::updateDraftTitle, Modifier.fillMaxWidth(), label = { Text(f.reminderTitleHint) }, singleLine = true)
            OutlinedTextField(state.draftDescription, vm::updateDraftDescription, Modifier.fillMaxWidth(), label = { Text(f.reminderNotesHint) }, singleLine = true)
            ScrollRow {
                // Three preset delays of 1, 6 and 24 hours; the chip equal to draftScheduleHours
                // shows as selected.
                listOf(1L to f.scheduleIn1Hour, 6L to f.scheduleIn6Hours, 24L to f.scheduleTomorrow).forEach { (hours, label) ->
                    FilterChip(state.draftScheduleHours == hours, { vm.updateDraftScheduleHours(hours) }, { Text(label) })
                }
            }
            state.validationError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // addReminder takes no arguments; the draft fields are already held in view-model
            // state.
            Button(onClick = { vm.addReminder() }) { Text(f.addReminderLabel) }
            OutlinedButton(onClick = vm::sendTestNotification) { Text(f.testNotificationLabel) }
            // The notice and the enable button show only while the flag is false.
            if (!notificationsAllowed) {
                Text(f.notificationPermissionNotice, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS) }) { Text(f.enableNotificationsLabel) }
            }
        }
        if (state.reminders.isEmpty()) Text(f.emptyRemindersBody, color = MaterialTheme.colorScheme.onSurfaceVariant)
        state.reminders.forEach { reminder ->
            SectionCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The checkbox passes the whole reminder to toggleCompleted. Completed titles
                    // are struck through and get a badge.
                    Checkbox(checked = reminder.isCompleted, onCheckedChange = { vm.toggleCompleted(reminder) })
                    Column(Modifier.weight(1f)) {
                        Text(
                            reminder.title,
                            fontWeight = FontWeight.SemiBold,
                            textDecoration = if (reminder.isCompleted) TextDecoration.LineThrough else null
                        )
                        if (reminder.description.isNotBlank()) Text(reminder.description, style = MaterialTheme.typography.bodySmall)
                        // scheduledAt is read as epoch milliseconds and shown as a medium date
                        // with a short time in the default locale.
                        Text(
                            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(reminder.scheduledAt)),
                            color = color,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    if (reminder.isCompleted) Pill(f.completedBadge, color)
                }
                Row {
                    TextButton(onClick = { vm.openEditReminder(reminder) }) { Text(f.editLabel) }
                    TextButton(onClick = { vm.deleteReminder(reminder.id) }) { Text(f.deleteLabel, color = MaterialTheme.colorScheme.error) }
                }
            }
        }
        // The edit dialog shows while editingReminder is non-null and reports edits, save and
        // dismiss to the view model.
        state.editingReminder?.let { editor ->
            EditReminderDialog(editor, f, color, vm::updateReminderEditor, vm::saveEditedReminder, vm::dismissEditReminder)
        }
    } else {
        // The missions tab passes the whole state and one callback per action to
        // MissionPlannerCard.
        MissionPlannerCard(
            uiState = state,
            strings = f,
            color = color,
            onUpdateInputs = vm::updateMissionInputs,
            onAddDraftSubtask = vm::addDraftSubtask,
            onRemoveDraftSubtask = vm::removeDraftSubtask,
            onCreateMission = vm::createMission,
            onToggleMissionCompleted = vm::toggleMissionCompleted,
            onToggleTask = vm::toggleMissionTask,
            onUpdateNewTaskForMission = vm::updateNewTaskInputForMission,
            onAddSubtaskToMission = vm::addSubtaskToMission,
            onDeleteMission = vm::deleteMission
        )
    }
    // Feedback shows on both tabs, below the tab body.
    state.feedbackMessage?.let { Text(it, color = color) }
    // A static card with fixed text, shown on both tabs.
    SectionCard(f.syncRoadmapTitle, color) { Text(f.syncRoadmapBody, style = MaterialTheme.typography.bodySmall) }
}

// ---------------------------------------------------------------------------
// Small shared pieces
// ---------------------------------------------------------------------------

@Composable
private fun SectionCard(
    title: String? = null,
    titleColor: Color = MaterialTheme.colorScheme.onSurface,
    content: @Composable ColumnScope.() -> Unit
) {
    // The card every section uses: full width, 20dp corners, 16dp padding and 10dp gaps. A title,
    // when given, sits above the content in titleColor, which defaults to onSurface.
    GlassCard(modifier = Modifier.fillMaxWidth(), cornerRadius = 20.dp, contentPadding = PaddingValues(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (title != null) Text(title, color = titleColor, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun ScrollRow(content: @Composable RowScope.() -> Unit) {
    // Each row remembers its own horizontal scroll, so chips wider than the screen scroll sideways
    // without moving the page.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}

@Composable
private fun Pill(text: String, color: Color) {
    // The background is the text colour at 14% alpha. A 999dp radius exceeds half of any pill's
    // height, so the shape clamps it into fully round ends.
    Text(
        text,
        modifier = Modifier
            .background(color.copy(alpha = 0.14f), RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * Opens a chooser for plain text. runCatching drops the exception when no activity can be started,
 * so a failed share shows nothing.
 */
private fun shareText(context: Context, text: String, title: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    runCatching { context.startActivity(Intent.createChooser(intent, title)) }
}
