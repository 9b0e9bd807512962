/*
 * Runs one speech-recognition session at a time on the platform recognizer. startListening
 * destroys any previous engine, builds a new one with a listener, and starts it with an intent
 * that asks for a single result. The listener's result and error callbacks end the session and
 * release the engine, and every listening change goes through updateListening.
 */
package com.example.ui.components

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.domain.model.AppLanguage

/**
 * Wraps android.speech.SpeechRecognizer for one screen. Each startListening call hands in the
 * callbacks of the section that asked (Brain or Voice); isListening is Compose state.
 */
class AivoraSpeechRecognizerController(private val context: Context) {
    private var recognizer: SpeechRecognizer? = null
    /**
     * Holds the callback from the most recent startListening; it stays set after the engine is
     * released.
     */
    private var onListeningChanged: (Boolean) -> Unit = {}

    var isListening by mutableStateOf(false)
        private set

    fun startListening(
        language: AppLanguage,
        onListeningChanged: (Boolean) -> Unit = {},
        onTranscript: (String) -> Unit,
        onError: (String?) -> Unit = {},
    ) {
        // Starting again first destroys any previous engine, so at most one engine is held.
        release()
        // When recognition is unavailable, only onError is called: no engine is made and
        // isListening stays as it was.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            onError("Speech recognition is not available on this device.")
            return
        }
        this.onListeningChanged = onListeningChanged
        val engine = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer = engine
        engine.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) = updateListening(true)
            override fun onBeginningOfSpeech() = Unit
            override fun onRmsChanged(rmsdB: Float) = Unit
            override fun onBufferReceived(buffer: ByteArray?) = Unit
            override fun onEndOfSpeech() = Unit
            override fun onPartialResults(partialResults: Bundle?) = Unit
            override fun onEvent(eventType: Int, params: Bundle?) = Unit

            override fun onResults(results: Bundle?) {
                updateListening(false)
                // Only the first hypothesis is used, which matches EXTRA_MAX_RESULTS 1. A null
                // bundle or an empty list triggers no transcript callback.
                results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let(onTranscript)
                release()
            }

            override fun onError(error: Int) {
                updateListening(false)
                // No match or silence ends the session quietly; other codes are reported.
                if (error != SpeechRecognizer.ERROR_NO_MATCH && error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                    onError("Speech recognition error ($error)")
                }
                release()
            }
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // Kannada selects kn-IN; every other AppLanguage falls back to en-IN.
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (language == AppLanguage.KANNADA) "kn-IN" else "en-IN")
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        }
        // Set before the engine starts so the UI flips at once; the later onReadyForSpeech(true)
        // then changes nothing.
        updateListening(true)
        engine.startListening(intent)
    }

    /** Ends the session; a result already spoken still arrives through onResults. */
    fun stopListening() {
        // Only asks the engine to stop. The engine stays held until onResults, onError or the next
        // start releases it.
        recognizer?.stopListening()
        updateListening(false)
    }

    private fun updateListening(listening: Boolean) {
        // Returning early on an unchanged value limits onListeningChanged to real transitions.
        if (isListening == listening) return
        isListening = listening
        onListeningChanged(listening)
    }

    private fun release() {
        recognizer?.destroy()
        recognizer = null
    }
}
