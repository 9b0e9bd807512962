/*
 * Serves as the cleanup result of a DisposableEffect, so leaving composition or restarting the
 * effect stops the speech controller's listening.
 */
package com.example.ui.screens.module

import androidx.compose.runtime.DisposableEffectResult
import com.example.ui.components.AivoraSpeechRecognizerController

class BrainChatSpeechDisposer(
    private val speechController: AivoraSpeechRecognizerController,
) : DisposableEffectResult {
    override fun dispose() {
        speechController.stopListening()
    }
}
