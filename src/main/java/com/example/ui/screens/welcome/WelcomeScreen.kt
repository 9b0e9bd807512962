/*
 * Builds the welcome screen with Jetpack Compose and connects it to a WelcomeViewModel.
 * WelcomeRouteScreen collects the view model's WelcomeUiState and turns each user action into a
 * view model call, running the Google sign-in step in a coroutine. WelcomeScreen draws that state
 * and reports actions only through its lambda parameters. Alongside the view model state,
 * WelcomeScreen keeps its own Compose state: an entrance-animation flag, a terms-dialog flag
 * seeded from a SharedPreferences entry, and the email form's inputs with its sign-in/create
 * toggle. Over the layout sit a terms dialog, which stores acceptance locally and notifies the
 * caller, and at most one auth dialog chosen by uiState.authNotice.
 */
package com.example.ui.screens.welcome

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.rememberCoroutineScope
import com.example.domain.model.AppLanguage
import com.example.presentation.welcome.AuthAvailabilityNotice
import com.example.presentation.welcome.WelcomeUiState
import com.example.presentation.welcome.WelcomeViewModel
import com.example.ui.components.AivoraCosmicBackground
import com.example.ui.components.AivoraHeroEmblem
import com.example.ui.components.GlassCard
import com.example.ui.components.LanguageSelectorPill
import com.example.ui.components.PrimaryGradientButton
import com.example.ui.components.SecondaryGlassButton
import com.example.ui.localization.AivoraLocalization
import com.example.ui.theme.AivoraTheme
import kotlinx.coroutines.launch

/**
 * Stateful entry point that reads the view model state and adapts view model methods to the
 * callbacks WelcomeScreen expects. onNavigateToGuestDashboard is never called directly here. It is
 * handed to the guest, email and Google paths, and each of those decides when to navigate.
 */
@Composable
fun WelcomeRouteScreen(
    viewModel: WelcomeViewModel,
    onNavigateToGuestDashboard: () -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // uiState keeps the last value it received while the screen is stopped and resumes updating on
    // restart; each new value recomposes WelcomeScreen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This scope is tied to this composition, so coroutines launched from it, including the Google
    // sign-in below, are cancelled when WelcomeRouteScreen leaves the composition.
    val scope = rememberCoroutineScope()
    // Plain method references pass straight through, while the guest, Google and email-submit
    // lambdas add the navigation callback or the extra steps those view model calls need.
    WelcomeScreen(
        uiState = uiState,
        onLanguageSelected = viewModel::onLanguageSelected,
        onContinueAsGuest = { viewModel.onContinueAsGuestConfirmed(onNavigateToGuestDashboard) },
        onGoogleLoginClick = {
            viewModel.onGoogleLoginClicked()
            scope.launch {
                // onGoogleLoginClicked runs synchronously before this coroutine is launched, so
                // whatever state the view model sets on click is already in place when
                // signInWithGoogle begins. It receives the same navigation callback as the guest
                // and email paths.
                signInWithGoogle(context, viewModel, onNavigateToGuestDashboard)
            }
        },
        onEmailLoginClick = viewModel::onEmailLoginClicked,
        onEmailAuthSubmit = { email, password, isSignUp ->
            viewModel.authenticateWithEmail(email, password, isSignUp, onNavigateToGuestDashboard)
        },
        onAcceptTerms = viewModel::onAcceptTermsFromDialog,
        onDismissAuthNotice = viewModel::dismissAuthNotice,
    )
}

/**
 * Draws the welcome layout from uiState and reports user actions through its callbacks. The one
 * exception is terms acceptance, which it also writes to SharedPreferences itself. onAcceptTerms
 * defaults to a no-op, so a caller that omits it still gets the local persistence, and the dialog
 * still closes. Email and password text stay in local state and reach the caller only on submit.
 */
@Composable
fun WelcomeScreen(
    uiState: WelcomeUiState,
    onLanguageSelected: (AppLanguage) -> Unit,
    onContinueAsGuest: () -> Unit,
    onGoogleLoginClick: () -> Unit,
    onEmailLoginClick: () -> Unit,
    onEmailAuthSubmit: (String, String, Boolean) -> Unit,
    onAcceptTerms: () -> Unit = {},
    onDismissAuthNotice: () -> Unit,
) {
    // Most visible labels resolve from this table, so changing selectedLanguage updates them on
    // the next recomposition. The terms dialog text and the Google notice's confirm label are
    // literals chosen in place instead.
    val strings = AivoraLocalization.get(uiState.selectedLanguage)
    // Theme palette that supplies the accent, border and track colors used by the chip, buttons
    // and dialogs.
    val glass = AivoraTheme.glass
    // Starts false so the hero block is hidden on the first frame. Flipping it to true afterwards
    // is what makes AnimatedVisibility play its enter transition instead of appearing already
    // shown.
    var contentVisible by remember { mutableStateOf(false) }
    // The context is used only to open the preferences file below.
    val context = LocalContext.current
    // Keyed on context, so the SharedPreferences handle is fetched again only if the context
    // changes. The same handle is read for the initial dialog flag and written on accept.
    val prefs = remember(context) { context.getSharedPreferences("aivora_legal", Context.MODE_PRIVATE) }
    // The initializer runs only on first composition. The dialog shows when neither the view model
    // nor the stored terms_accepted_v1 flag records acceptance. Example: termsAccepted false with
    // no stored flag gives true, and either one being true gives false. Later changes in either
    // source never reopen the dialog.
    var showTermsDialog by remember { mutableStateOf(!uiState.termsAccepted && !prefs.getBoolean("terms_accepted_v1", false)) }

    // Restarts whenever termsAccepted changes but can only hide the dialog. Acceptance reported by
    // the view model after first composition closes it, and a change back to false leaves it
    // closed.
    LaunchedEffect(uiState.termsAccepted) {
        if (uiState.termsAccepted) {
            showTermsDialog = false
        }
    }
    // Trigger the entrance animation once on first composition.
    LaunchedEffect(Unit) { contentVisible = true }

    // The background wrapper draws behind a transparent Scaffold. Its safeDrawing content insets
    // arrive as innerPadding, which keeps the content clear of system bars and cutouts.
    AivoraCosmicBackground {
        Scaffold(
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets.safeDrawing,
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center,
            ) {
                // Caps the content at 560dp wide, with the outer Box centering it, and makes the
                // whole column scroll so the action buttons stay reachable on short screens.
                Column(
                    modifier = Modifier
                        .widthIn(max = 560.dp)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp, vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Top row: stage chip and language selector on the same line.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A 999dp corner radius is larger than half the chip's height, and corner
                        // sizes are clamped to fit the shape, so the chip gets fully round ends at
                        // any text size.
                        Box(
                            modifier = Modifier
                                .background(glass.pillTrack, RoundedCornerShape(999.dp))
                                .border(1.dp, glass.borderCyan, RoundedCornerShape(999.dp))
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        ) {
                            Text(
                                text = strings.stageChip,
                                style = MaterialTheme.typography.labelSmall,
                                color = glass.accentCyan,
                            )
                        }
                        // The pill shows whatever uiState.selectedLanguage reports, so the
                        // highlighted language changes only after the caller updates the state in
                        // response to onLanguageSelected.
                        LanguageSelectorPill(
                            selectedLanguage = uiState.selectedLanguage,
                            onLanguageSelected = onLanguageSelected,
                        )
                    }

                    Spacer(Modifier.height(24.dp))

                    // Only the hero block animates; the top row and action buttons are visible
                    // from the first frame. An initialOffsetY of it / 8 starts the block one
                    // eighth of its own height lower while it fades in. For example, a 400px tall
                    // block starts 50px down. No exit transition ever runs, because contentVisible
                    // is never set back to false.
                    AnimatedVisibility(
                        visible = contentVisible,
                        enter = fadeIn() +
                            slideInVertically(
                                initialOffsetY = { it / 8 },
                            ),
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Emblem, brand name and tagline stack centered above the description
                            // card, separated by fixed spacers.
                            AivoraHeroEmblem(size = 116.dp)

                            Spacer(Modifier.height(20.dp))

                            Text(
                                text = strings.brandName,
                                style = MaterialTheme.typography.displayLarge,
                                color = MaterialTheme.colorScheme.onBackground,
                                textAlign = TextAlign.Center,
                            )
                            Spacer(Modifier.height(6.dp))
                            Text(
                                text = strings.brandTagline,
                                style = MaterialTheme.typography.titleMedium,
                                color = glass.accentCyan,
                                textAlign = TextAlign.Center,
                            )

                            Spacer(Modifier.height(24.dp))

                            // The card holds the headline and description left-aligned, with 22dp
                            // inner padding and 10dp between the two texts.
                            GlassCard(
                                modifier = Modifier.fillMaxWidth(),
                                cornerRadius = 24.dp,
                                contentPadding = PaddingValues(22.dp)
                            ) {
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(10.dp),
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    Text(
                                        text = strings.welcomeHeadline,
                                        style = MaterialTheme.typography.headlineSmall,
                                        color = MaterialTheme.colorScheme.onSurface,
                                    )
                                    Text(
                                        text = strings.welcomeDescription,
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(24.dp))

                    // Action area with three buttons and a footer stacked 12dp apart. Every button
                    // has a test tag so UI tests can find it whatever language is shown.
                    Column(
                        modifier = Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets(left = 0.dp)),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The Google notice dialog below also calls this same guest callback, so
                        // both guest paths go through the caller's guest confirmation and its
                        // navigation.
                        PrimaryGradientButton(
                            text = strings.continueAsGuest,
                            icon = Icons.AutoMirrored.Rounded.ArrowForward,
                            onClick = onContinueAsGuest,
                            testTag = "guest_continue_button",
                        )
                        // The Google and email buttons only report the click. Which dialog, if
                        // any, appears afterwards is decided by uiState.authNotice further down.
                        SecondaryGlassButton(
                            text = strings.googleLogin,
                            icon = Icons.Rounded.AccountCircle,
                            onClick = onGoogleLoginClick,
                            tint = glass.accentCyan,
                            testTag = "google_login_button",
                        )
                        SecondaryGlassButton(
                            text = strings.emailLogin,
                            icon = Icons.Outlined.Email,
                            onClick = onEmailLoginClick,
                            tint = glass.accentViolet,
                            testTag = "email_login_button",
                        )
                        // The footer is tagged separately so tests can check its localized text.
                        Text(
                            text = strings.poweredByCompany,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp)
                                .testTag("welcome_powered_by_text"),
                            style = MaterialTheme.typography.labelMedium,
                            color = glass.accentCyan,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }

    // Composed after the main layout and independently of the auth dialogs, so it can be open at
    // the same time as one of them.
    if (showTermsDialog) {
        // On accept, the flag is written to SharedPreferences before the caller is notified and
        // before the local flag clears. That way the next first composition starts with the dialog
        // hidden regardless of uiState.termsAccepted. apply() updates the in-memory preferences
        // immediately and writes to disk in the background.
        AlertDialog(
            // The terms dialog can only be closed by accepting.
            onDismissRequest = {},
            confirmButton = {
                Button(
                    onClick = {
                        prefs.edit().putBoolean("terms_accepted_v1", true).apply()
                        onAcceptTerms()
                        showTermsDialog = false
                    },
                    modifier = Modifier.testTag("terms_accept_button"),
                    colors = ButtonDefaults.buttonColors(containerColor = glass.accentCyan),
                ) {
                    // The label, title and body each pick a hard-coded literal for KANNADA and
                    // English for every other language, without reading the localization table.
                    // Any added language therefore shows English here.
                    Text(
                        if (uiState.selectedLanguage == AppLanguage.KANNADA) {
                            "\u0c92\u0caa\u0ccd\u0caa\u0cc1\u0ca4\u0ccd\u0ca4\u0cc7\u0ca8\u0cc6 \u0cae\u0ca4\u0ccd\u0ca4\u0cc1 \u0cae\u0cc1\u0c82\u0ca6\u0cc1\u0cb5\u0cb0\u0cbf\u0caf\u0cbf\u0cb0\u0cbf"
                        } else {
                            "I Agree & Continue"
                        }
                    )
                }
            },
            title = {
                Text(
                    if (uiState.selectedLanguage == AppLanguage.KANNADA) {
                        "\u0ca8\u0cbf\u0caf\u0cae\u0c97\u0cb3\u0cc1 \u0cae\u0ca4\u0ccd\u0ca4\u0cc1 \u0cb7\u0cb0\u0ca4\u0ccd\u0ca4\u0cc1\u0c97\u0cb3\u0cc1"
                    } else {
                        "Terms & Conditions"
                    }
                )
            },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Main terms paragraph. The surrounding column scrolls, so long text stays
                    // reachable within the dialog's height.
                    Text(
                        text = if (uiState.selectedLanguage == AppLanguage.KANNADA) {
                            "AIVORA \u0c85\u0ca8\u0ccd\u0ca8\u0cc1 Example Softworks \u0c92\u0ca6\u0c97\u0cbf\u0cb8\u0cc1\u0ca4\u0ccd\u0ca4\u0ca6\u0cc6. \u0cae\u0cc1\u0c82\u0ca6\u0cc1\u0cb5\u0cb0\u0cbf\u0caf\u0cc1\u0cb5 \u0cae\u0cc2\u0cb2\u0c95 \u0ca8\u0cc0\u0cb5\u0cc1 \u0c88 \u0cb7\u0cb0\u0ca4\u0ccd\u0ca4\u0cc1\u0c97\u0cb3\u0ca8\u0ccd\u0ca8\u0cc1 \u0c92\u0caa\u0ccd\u0caa\u0cc1\u0ca4\u0ccd\u0ca4\u0cc0\u0cb0\u0cbf. AIVORA \u0ca8\u0cc0\u0ca1\u0cc1\u0cb5 AI \u0c89\u0ca4\u0ccd\u0ca4\u0cb0\u0c97\u0cb3\u0cc1 \u0c95\u0cb2\u0cbf\u0c95\u0cc6 \u0cae\u0ca4\u0ccd\u0ca4\u0cc1 \u0cae\u0cbe\u0cb9\u0cbf\u0ca4\u0cbf \u0c89\u0ca6\u0ccd\u0ca6\u0cc7\u0cb6\u0c97\u0cb3\u0cbf\u0c97\u0cc6 \u0cae\u0cbe\u0ca4\u0ccd\u0cb0; \u0c85\u0cb5\u0cc1\u0c97\u0cb3\u0cb2\u0ccd\u0cb2\u0cbf \u0ca4\u0caa\u0ccd\u0caa\u0cc1\u0c97\u0cb3\u0cbf\u0cb0\u0cac\u0cb9\u0cc1\u0ca6\u0cc1. \u0caa\u0ccd\u0cb0\u0cae\u0cc1\u0c96 \u0ca8\u0cbf\u0cb0\u0ccd\u0ca7\u0cbe\u0cb0\u0c97\u0cb3\u0cbf\u0c97\u0cc6 \u0c89\u0ca4\u0ccd\u0ca4\u0cb0\u0c97\u0cb3\u0ca8\u0ccd\u0ca8\u0cc1 \u0caa\u0cb0\u0cbf\u0cb6\u0cc0\u0cb2\u0cbf\u0cb8\u0cbf. \u0ca8\u0cbf\u0cae\u0ccd\u0cae \u0c96\u0cbe\u0ca4\u0cc6 \u0cae\u0ca4\u0ccd\u0ca4\u0cc1 \u0ca8\u0cc0\u0cb5\u0cc1 \u0cb8\u0cc7\u0cb0\u0cbf\u0cb8\u0cc1\u0cb5 \u0cb5\u0cbf\u0cb7\u0caf\u0c97\u0cb3 \u0cb8\u0cc1\u0cb0\u0c95\u0ccd\u0cb7\u0ca4\u0cc6\u0c97\u0cc6 \u0ca8\u0cc0\u0cb5\u0cc1 \u0c9c\u0cb5\u0cbe\u0cac\u0ccd\u0ca6\u0cbe\u0cb0\u0cb0\u0cc1. \u0c95\u0cbe\u0ca8\u0cc2\u0ca8\u0cc1\u0cac\u0cbe\u0cb9\u0cbf\u0cb0, \u0cb9\u0cbe\u0ca8\u0cbf\u0c95\u0cbe\u0cb0\u0c95 \u0c85\u0ca5\u0cb5\u0cbe \u0c87\u0ca4\u0cb0\u0cb0 \u0cb9\u0c95\u0ccd\u0c95\u0cc1\u0c97\u0cb3\u0ca8\u0ccd\u0ca8\u0cc1 \u0c89\u0cb2\u0ccd\u0cb2\u0c82\u0c98\u0cbf\u0cb8\u0cc1\u0cb5 \u0cac\u0cb3\u0c95\u0cc6 \u0cae\u0cbe\u0ca1\u0cac\u0cc7\u0ca1\u0cbf. \u0c95\u0cc6\u0cb2\u0cb5\u0cc1 \u0cb5\u0cc8\u0cb6\u0cbf\u0cb7\u0ccd\u0c9f\u0ccd\u0caf\u0c97\u0cb3\u0cbf\u0c97\u0cc6 \u0c87\u0c82\u0c9f\u0cb0\u0ccd\u0ca8\u0cc6\u0c9f\u0ccd \u0c85\u0ca5\u0cb5\u0cbe Google/Firebase \u0cb8\u0cc7\u0cb5\u0cc6\u0c97\u0cb3\u0cc1 \u0c85\u0c97\u0ca4\u0ccd\u0caf\u0cb5\u0cbe\u0c97\u0cac\u0cb9\u0cc1\u0ca6\u0cc1. \u0cb8\u0cc7\u0cb5\u0cc6\u0caf \u0cb2\u0cad\u0ccd\u0caf\u0ca4\u0cc6 \u0cac\u0ca6\u0cb2\u0cbe\u0c97\u0cac\u0cb9\u0cc1\u0ca6\u0cc1."
                        } else {
                            "AIVORA is provided by Example Softworks. By continuing, you agree to these terms. AI responses are for learning and informational purposes and may contain errors; verify important information before relying on it. You are responsible for your account and the content you submit. Do not use the app for unlawful, harmful, or rights-infringing activities. Some features require internet access or Google/Firebase services. Features and availability may change. Use the app responsibly and keep your sign-in credentials secure."
                        },
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Privacy note under the terms, in a smaller and muted style.
                    Text(
                        text = if (uiState.selectedLanguage == AppLanguage.KANNADA) {
                            "\u0c97\u0ccc\u0caa\u0ccd\u0caf\u0ca4\u0cc6: \u0ca8\u0cbf\u0cae\u0ccd\u0cae \u0cac\u0cb3\u0c95\u0cc6 \u0cae\u0ca4\u0ccd\u0ca4\u0cc1 \u0cb8\u0cbf\u0c82\u0c95\u0ccd \u0c86\u0caf\u0ccd\u0c95\u0cc6\u0c97\u0cb3\u0cc1 \u0cb8\u0cbe\u0ca7\u0ca8/\u0cb8\u0c82\u0caa\u0cb0\u0ccd\u0c95\u0cbf\u0ca4 \u0cb8\u0cc7\u0cb5\u0cc6\u0c97\u0cb3\u0cb2\u0ccd\u0cb2\u0cbf \u0ca1\u0cc7\u0c9f\u0cbe \u0cb8\u0c82\u0c97\u0ccd\u0cb0\u0cb9\u0ca3\u0cc6\u0c97\u0cc6 \u0c95\u0cbe\u0cb0\u0ca3\u0cb5\u0cbe\u0c97\u0cac\u0cb9\u0cc1\u0ca6\u0cc1. \u0cb8\u0c82\u0cb5\u0cc7\u0ca6\u0ca8\u0cb6\u0cc0\u0cb2 \u0cae\u0cbe\u0cb9\u0cbf\u0ca4\u0cbf\u0caf\u0ca8\u0ccd\u0ca8\u0cc1 \u0cb9\u0c82\u0c9a\u0cc1\u0cb5 \u0cae\u0cca\u0ca6\u0cb2\u0cc1 \u0caa\u0cb0\u0cbf\u0cb6\u0cc0\u0cb2\u0cbf\u0cb8\u0cbf."
                        } else {
                            "Privacy: Your use of the app and sync settings may involve data stored on your device or connected services. Avoid submitting sensitive information unless necessary."
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            },
            shape = RoundedCornerShape(24.dp),
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
        )
    }

    // Form state lives at screen level rather than inside the dialog. Typed values and the mode
    // toggle survive while the dialog is closed and reappear when it reopens, as long as
    // WelcomeScreen stays composed.
    var emailInput by remember { mutableStateOf("") }
    var passwordInput by remember { mutableStateOf("") }
    // False means sign-in. The value goes to onEmailAuthSubmit as the third argument and switches
    // the title and the button labels.
    var isCreateMode by remember { mutableStateOf(false) }

    // At most one auth dialog shows: Email shows the form, Google shows a notice, and any other
    // authNotice value shows neither. Back press, outside tap and cancel all go through
    // onDismissAuthNotice, so closing depends on the caller clearing authNotice.
    if (uiState.authNotice == AuthAvailabilityNotice.Email) {
        // Submit passes the raw field values and the mode with no trimming or checking here, so
        // empty strings reach the caller unchanged. The button stays disabled while authLoading is
        // true, which stops repeated submits until loading ends.
        AlertDialog(
            onDismissRequest = onDismissAuthNotice,
            confirmButton = {
                Button(
                    onClick = { onEmailAuthSubmit(emailInput, passwordInput, isCreateMode) },
                    modifier = Modifier.testTag("auth_email_submit_button"),
                    enabled = !uiState.authLoading,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = glass.accentCyan,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                ) {
                    // The loading label takes precedence over the mode. Example: authLoading true
                    // with isCreateMode true shows the wait label, not the create label.
                    Text(
                        if (uiState.authLoading) {
                            strings.emailAuth.waitAction
                        } else if (isCreateMode) {
                            strings.emailAuth.createAction
                        } else {
                            strings.emailAuth.signInAction
                        }
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = onDismissAuthNotice) {
                    // Cancel only asks the caller to clear the notice; the typed values stay in
                    // local state.
                    Text(strings.emailAuth.cancelAction)
                }
            },
            title = {
                Text(
                    text = if (isCreateMode) strings.emailAuth.createAccountTitle else strings.emailAuth.signInTitle,
                    style = MaterialTheme.typography.headlineSmall,
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Both fields are single-line and write straight into local state on every
                    // keystroke.
                    OutlinedTextField(
                        value = emailInput,
                        onValueChange = { emailInput = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("auth_email_field"),
                        label = { Text(strings.emailAuth.emailLabel) },
                        singleLine = true,
                    )
                    // PasswordVisualTransformation masks only what is drawn; passwordInput still
                    // holds the real characters that are submitted.
                    OutlinedTextField(
                        value = passwordInput,
                        onValueChange = { passwordInput = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("auth_password_field"),
                        label = { Text(strings.emailAuth.passwordLabel) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    // The view model's error appears under the fields only when it is non-null,
                    // and it stays until the state clears it, even while the user edits.
                    if (uiState.authError != null) {
                        Text(
                            text = uiState.authError,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Toggling swaps the title, the labels and the flag sent on submit, and keeps
                    // the entered email and password.
                    TextButton(onClick = { isCreateMode = !isCreateMode }) {
                        Text(
                            if (isCreateMode) strings.emailAuth.switchToSignIn else strings.emailAuth.switchToCreate
                        )
                    }
                }
            },
            shape = RoundedCornerShape(24.dp),
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
        )
    } else if (uiState.authNotice == AuthAvailabilityNotice.Google) {
        // The Google notice offers guest mode as the way forward. Its confirm button dismisses the
        // notice first and then runs the guest callback, so the notice is cleared before guest
        // confirmation starts. The body shows uiState.authError when it is set, and otherwise the
        // default Google notice text.
        AlertDialog(
            onDismissRequest = onDismissAuthNotice,
            confirmButton = {
                Button(
                    onClick = {
                        onDismissAuthNotice()
                        onContinueAsGuest()
                    },
                    modifier = Modifier.testTag("auth_notice_guest_button"),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = glass.accentCyan,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                ) {
                    // A fixed English literal, unlike the other notice texts, which come from
                    // strings.
                    Text("Continue as guest")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = onDismissAuthNotice,
                    modifier = Modifier.testTag("auth_notice_dismiss_button"),
                    border = BorderStroke(
                        1.dp,
                        Brush.horizontalGradient(listOf(glass.borderSubtle, glass.borderViolet)),
                    ),
                ) {
                    // The dismiss button has a horizontal gradient border from the subtle to the
                    // violet border color, and it only clears the notice.
                    Text(
                        text = strings.authNoticeDismiss,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                }
            },
            icon = {
                Icon(imageVector = Icons.Rounded.AccountCircle, contentDescription = null)
            },
            title = {
                Text(
                    text = strings.authNoticeTitleGoogle,
                    style = MaterialTheme.typography.headlineSmall,
                )
            },
            text = {
                Text(
                    text = uiState.authError ?: strings.authNoticeBodyGoogle,
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            shape = RoundedCornerShape(24.dp),
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            iconContentColor = glass.accentCyan,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
