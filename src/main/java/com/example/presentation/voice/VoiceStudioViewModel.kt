/*
 * Backs a voice screen by merging the app language, speaker state, typed script, saved answers,
 * notes and speech-recognition state into one UI state, and by sending play, stop and
 * voice-setting actions to the TtsSpeaker. Recognition results do not come from here: the screen
 * pushes them in through the onStt callbacks. Voice-setting changes reach the speaker at once and
 * are then saved in a coroutine, but only when a preferences repository was supplied.
 */
package com.example.presentation.voice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.domain.model.AppLanguage
import com.example.domain.model.Note
import com.example.domain.model.SavedAnswer
import com.example.domain.model.TtsUiState
import com.example.domain.repository.NoteRepository
import com.example.domain.repository.PreferencesRepository
import com.example.domain.repository.SavedAnswerRepository
import com.example.domain.repository.TtsSpeaker
import com.example.domain.usecase.ObserveLanguageUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class VoiceStudioViewModel(
    private val ttsSpeaker: TtsSpeaker,
    noteRepository: NoteRepository,
    savedAnswerRepository: SavedAnswerRepository,
    observeLanguageUseCase: ObserveLanguageUseCase,
    private val preferencesRepository: PreferencesRepository? = null
) : ViewModel() {

    /**
     * Private state that feeds uiState; only the methods below write it.
     */
    private val customScript = MutableStateFlow("")
    private val recognizedTranscript = MutableStateFlow("")
    private val isListening = MutableStateFlow(false)
    private val sttError = MutableStateFlow<String?>(null)

    init {
        // Keep the speaker's language in step with the app language.
        viewModelScope.launch {
            // distinctUntilChanged stops repeated emissions of the same language from calling
            // applyLanguage again.
            observeLanguageUseCase()
                .distinctUntilChanged()
                .collect { language ->
                    ttsSpeaker.applyLanguage(language)
                }
        }
    }

    /**
     * Packs the three recognition flows into one Triple so the outer combine has six sources
     * instead of eight.
     */
    private val sttStateFlow = combine(
        recognizedTranscript,
        isListening,
        sttError
    ) { transcript, listening, error ->
        Triple(transcript, listening, error)
    }

    /**
     * Combining six flows uses the array overload, so each value is cast by index, and the index
     * order must match the order of the flows listed. Only the first 8 saved answers and the first
     * 6 notes are kept. Upstream collection stays alive for 5 s after the last subscriber leaves,
     * and the default state is shown until the first emission.
     */
    @Suppress("UNCHECKED_CAST")
    val uiState: StateFlow<VoiceStudioUiState> = combine(
        observeLanguageUseCase(),
        ttsSpeaker.state,
        customScript,
        savedAnswerRepository.observeSavedAnswers(),
        noteRepository.observeNotes(),
        sttStateFlow
    ) { args ->
        val stt = args[5] as Triple<String, Boolean, String?>
        VoiceStudioUiState(
            language = args[0] as AppLanguage,
            ttsState = args[1] as TtsUiState,
            customScript = args[2] as String,
            recognizedTranscript = stt.first,
            isListening = stt.second,
            sttError = stt.third,
            savedAnswers = (args[3] as List<SavedAnswer>).take(8),
            pinnedNotes = (args[4] as List<Note>).take(6)
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = VoiceStudioUiState()
    )

    fun updateCustomScript(text: String) {
        customScript.value = text
    }

    /**
     * The speaker changes first; with a null repository the safe call skips the save, so the
     * setting is not stored.
     */
    fun setSpeechRate(rate: Float) {
        ttsSpeaker.setSpeechRate(rate)
        viewModelScope.launch {
            preferencesRepository?.setVoiceSettings(speed = rate)
        }
    }

    fun setSpeechPitch(pitch: Float) {
        ttsSpeaker.setSpeechPitch(pitch)
        viewModelScope.launch {
            preferencesRepository?.setVoiceSettings(pitch = pitch)
        }
    }

    fun selectVoice(voiceId: String) {
        ttsSpeaker.selectVoice(voiceId)
        viewModelScope.launch {
            preferencesRepository?.setVoiceSettings(voiceId = voiceId)
        }
    }

    /**
     * Starting to listen clears any earlier error, but stopping leaves it in place.
     */
    fun onSttListeningChanged(listening: Boolean) {
        isListening.value = listening
        if (listening) {
            sttError.value = null
        }
    }

    /**
     * Text that is blank after trimming is ignored, so the last transcript stays. When appending,
     * a single space joins the two parts: a script of "hello " and the text " world" become "hello
     * world".
     */
    fun onSttTranscriptReceived(text: String, appendToCustomScript: Boolean = false) {
        val trimmed = text.trim()
        if (trimmed.isBlank()) return
        recognizedTranscript.value = trimmed
        if (appendToCustomScript) {
            val existing = customScript.value.trim()
            customScript.value = if (existing.isBlank()) trimmed else "$existing $trimmed"
        }
    }

    /**
     * Any error ends listening, and a null message clears the shown error.
     */
    fun onSttError(message: String?) {
        isListening.value = false
        sttError.value = message
    }

    fun playSampleGreeting() {
        // The language comes from the current uiState snapshot, not from a fresh read of the
        // language flow.
        val language = uiState.value.language
        val text = when (language) {
            AppLanguage.KANNADA -> "ನಮಸ್ಕಾರ! ನಾನು ಐವೊರಾ. ನಿಮ್ಮ ಗಣಿತ, ವಿಜ್ಞಾನ, ಬರವಣಿಗೆ, ಕೋಡಿಂಗ್ ಮತ್ತು ಪಿಡಿಎಫ್ ಅಧ್ಯಯನಕ್ಕೆ ನಾನು ಸಹಾಯ ಮಾಡುತ್ತೇನೆ."
            else -> "Hello! I am AIVORA, your friendly study companion. Ready to help you master maths, science, writing, coding, and PDFs."
        }
        // The speak id carries the language code, so samples in different languages get different
        // ids.
        ttsSpeaker.speak("voice_sample_${language.code}", text, language)
    }

    fun playCustomScript() {
        val text = customScript.value.trim()
        if (text.isBlank()) return
        ttsSpeaker.speak("voice_custom", text, uiState.value.language)
    }

    fun playRecognizedTranscript() {
        val text = recognizedTranscript.value.trim()
        if (text.isBlank()) return
        ttsSpeaker.speak("voice_stt_playback", text, uiState.value.language)
    }

    /**
     * Works as a toggle. If the speaker is already speaking this same id, it stops; in any other
     * case it speaks this id.
     */
    fun playOrStopItem(id: String, text: String) {
        val current = ttsSpeaker.state.value
        if (current.isSpeaking && current.activeSpeakId == id) {
            ttsSpeaker.stop()
        } else {
            ttsSpeaker.speak(id, text, uiState.value.language)
        }
    }

    fun stop() {
        ttsSpeaker.stop()
    }

    /**
     * Clears both the speaker's error and the recognition error.
     */
    fun clearError() {
        ttsSpeaker.clearError()
        sttError.value = null
    }

    class Factory(
        private val ttsSpeaker: TtsSpeaker,
        private val noteRepository: NoteRepository,
        private val savedAnswerRepository: SavedAnswerRepository,
        private val observeLanguageUseCase: ObserveLanguageUseCase,
        private val preferencesRepository: PreferencesRepository? = null
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return VoiceStudioViewModel(
                ttsSpeaker,
                noteRepository,
                savedAnswerRepository,
                observeLanguageUseCase,
                preferencesRepository
            ) as T
        }
    }
}
