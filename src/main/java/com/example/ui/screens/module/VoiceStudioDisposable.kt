/*
 * When the Compose effect that returned this result is disposed, dispose stops the speech
 * controller from listening.
 */
package com.example.ui.screens.module

import androidx.compose.runtime.DisposableEffectResult
import com.example.ui.components.AivoraSpeechRecognizerController

class VoiceStudioDisposable(
    private val speechController: AivoraSpeechRecognizerController,
) : DisposableEffectResult {
    override fun dispose() {
        speechController.stopListening()
    }
}
