/*
 * Wraps the Android TextToSpeech engine behind TtsSpeaker and publishes its status as a TtsUiState
 * flow. Engine callbacks and the public methods all write to _state through update, so observers
 * see readiness, voices, speaking progress and errors in one place. Requested language and voice
 * are kept in two fields and applied by refreshVoicesAndSelection, which picks a locale, ranks
 * matching voices by a female-preference score and publishes the top eight as options. speak
 * strips Markdown from the text, reapplies language, rate and pitch, then flushes the queue with
 * the new utterance, while shutdown releases the engine and resets state.
 */
package com.example.data.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import com.example.domain.model.AppLanguage
import com.example.domain.model.TtsUiState
import com.example.domain.model.TtsVoiceOption
import com.example.domain.repository.TtsSpeaker
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AivoraTtsManager(context: Context) : TextToSpeech.OnInitListener, TtsSpeaker {
    private val appContext = context.applicationContext
    /**
     * Held outside state so applyLanguage and speak can compare against the last requested
     * language even before the engine is ready; onInit uses it for the first refresh.
     */
    private var currentLanguage: AppLanguage = AppLanguage.ENGLISH
    /**
     * Empty means no explicit choice, in which case refreshVoicesAndSelection falls back to the
     * top-ranked voice.
     */
    private var selectedVoiceId: String = ""

    private val _state = MutableStateFlow(TtsUiState())
    override val state: StateFlow<TtsUiState> = _state.asStateFlow()

    /**
     * The engine usually initializes asynchronously and calls onInit later, but where no engine
     * can be bound it reports failure from inside its constructor, so it is created after the
     * state that onInit writes. isReady becomes true only inside refreshVoicesAndSelection, so
     * calls made before that only record settings.
     */
    private var tts: TextToSpeech? = TextToSpeech(appContext, this)

    /**
     * On failure only an error is published and isReady stays false, so speak keeps rejecting
     * calls; on success the listener is attached before the first refresh marks the engine ready.
     */
    override fun onInit(status: Int) {
        if (status != TextToSpeech.SUCCESS) {
            _state.update {
                it.copy(
                    isReady = false,
                    errorMessage = "Text-to-Speech engine unavailable on this device."
                )
            }
            return
        }

        tts?.setOnUtteranceProgressListener(
            object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    _state.update {
                        it.copy(isSpeaking = true, activeSpeakId = utteranceId, errorMessage = null)
                    }
                }

                override fun onDone(utteranceId: String?) {
                    _state.update {
                        // Only the active utterance clears speaking state, so a late onDone for
                        // speech replaced via QUEUE_FLUSH cannot clear a newer request.
                        if (it.activeSpeakId == utteranceId) {
                            it.copy(isSpeaking = false, activeSpeakId = null)
                        } else it
                    }
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    _state.update {
                        it.copy(
                            isSpeaking = false,
                            activeSpeakId = null,
                            errorMessage = "Voice playback interrupted."
                        )
                    }
                }

                override fun onError(utteranceId: String?, errorCode: Int) {
                    _state.update {
                        it.copy(
                            isSpeaking = false,
                            activeSpeakId = null,
                            errorMessage = "Voice playback error ($errorCode)."
                        )
                    }
                }

                // Unlike onDone this clears state without comparing utteranceId against
                // activeSpeakId.
                override fun onStop(utteranceId: String?, interrupted: Boolean) {
                    _state.update {
                        it.copy(isSpeaking = false, activeSpeakId = null)
                    }
                }
            }
        )

        // If tts is null here (not yet assigned or already shut down) the refresh is skipped and
        // isReady stays false.
        refreshVoicesAndSelection(tts ?: return, currentLanguage)
    }

    override fun applyLanguage(language: AppLanguage) {
        val languageChanged = currentLanguage != language
        currentLanguage = language
        if (languageChanged) {
            // Reset to try best female voice for this language.
            selectedVoiceId = ""
        }
        val engine = tts ?: return
        // Before readiness the new language is only stored; onInit later applies it through
        // currentLanguage.
        if (_state.value.isReady) {
            refreshVoicesAndSelection(engine, language)
        }
    }

    override fun setSpeechRate(rate: Float) {
        // Out-of-range values are pinned, e.g. 2.0 becomes 1.35 and 0.5 becomes 0.7; the clamped
        // value is kept in state so speak can reapply it.
        val clamped = rate.coerceIn(0.7f, 1.35f)
        _state.update { it.copy(speechRate = clamped) }
        tts?.setSpeechRate(clamped)
    }

    override fun setSpeechPitch(pitch: Float) {
        // Same pattern as the rate, e.g. a pitch of 0.5 is stored and applied as 0.75.
        val clamped = pitch.coerceIn(0.75f, 1.35f)
        _state.update { it.copy(speechPitch = clamped) }
        tts?.setPitch(clamped)
    }

    override fun selectVoice(voiceId: String) {
        selectedVoiceId = voiceId
        val engine = tts
        // When ready, the refresh checks the id against the ranked voices, so an unknown id shows
        // up in state as the top-ranked voice; before readiness the raw id is shown unchanged.
        if (engine != null && _state.value.isReady) {
            refreshVoicesAndSelection(engine, currentLanguage)
        } else {
            _state.update { it.copy(selectedVoiceId = voiceId) }
        }
    }

    override fun speak(id: String, rawText: String, language: AppLanguage) {
        val engine = tts ?: return
        if (!_state.value.isReady) {
            _state.update { it.copy(errorMessage = "Voice engine is still initializing. Please try again.") }
            return
        }
        val cleaned = sanitizeForSpeech(rawText)
        // Text that is blank after cleaning, such as a lone "**", is dropped without touching
        // state.
        if (cleaned.isBlank()) return

        // Mirrors applyLanguage: switching language discards the earlier voice choice so the best
        // voice for the new language is picked.
        if (currentLanguage != language) {
            currentLanguage = language
            selectedVoiceId = ""
        }
        // Refreshed on every call so the engine's locale and voice match the requested language;
        // rate and pitch are then reapplied from the stored clamped values.
        refreshVoicesAndSelection(engine, language)
        engine.setSpeechRate(_state.value.speechRate)
        engine.setPitch(_state.value.speechPitch)

        // Set before speaking so the UI reflects the request at once; onStart later repeats it
        // with the same id.
        _state.update { it.copy(isSpeaking = true, activeSpeakId = id, errorMessage = null) }
        // QUEUE_FLUSH drops anything queued or playing, and id becomes the utterance id the
        // listener compares against activeSpeakId.
        engine.speak(cleaned, TextToSpeech.QUEUE_FLUSH, null, id)
    }

    override fun stop() {
        tts?.stop()
        _state.update { it.copy(isSpeaking = false, activeSpeakId = null) }
    }

    override fun clearError() {
        _state.update { it.copy(errorMessage = null) }
    }

    fun shutdown() {
        // Exceptions from the engine are swallowed so tts is always nulled and state reset;
        // afterwards speak returns early because tts is null.
        runCatching {
            tts?.stop()
            tts?.shutdown()
        }
        tts = null
        _state.value = TtsUiState()
    }

    private fun refreshVoicesAndSelection(engine: TextToSpeech, language: AppLanguage) {
        val localeCandidates = when (language) {
            AppLanguage.ENGLISH -> listOf(Locale.forLanguageTag("en-IN"), Locale.US, Locale.UK)
            AppLanguage.KANNADA -> listOf(Locale.forLanguageTag("kn-IN"), Locale.forLanguageTag("kn"))
        }
        // The first candidate the engine reports as at least LANG_AVAILABLE wins; if none
        // qualifies, a fixed tag is set anyway, e.g. Kannada with no data for either tag falls
        // back to kn-IN.
        val preferredLocale = localeCandidates.firstOrNull { candidate ->
            engine.isLanguageAvailable(candidate) >= TextToSpeech.LANG_AVAILABLE
        } ?: if (language == AppLanguage.KANNADA) Locale.forLanguageTag("kn-IN") else Locale.US

        engine.language = preferredLocale

        // runCatching turns a throwing or null voices call into an empty list, which leaves no
        // options, no selected voice and the fixed fallback label.
        val available = runCatching {
            engine.voices?.toList().orEmpty()
        }.getOrDefault(emptyList())

        // Matches on language only, so en-IN, en-US and en-GB voices all count for English; a
        // country match is rewarded in scoring instead.
        val relevantVoices = available.filter { it.locale.language.equals(preferredLocale.language, ignoreCase = true) }
        val rankedVoices = relevantVoices.sortedByDescending { scoreFemaleVoice(it, preferredLocale) }

        // An explicit choice wins only if it is among the ranked voices for this language;
        // otherwise the highest score is used.
        val selectedVoice = rankedVoices.firstOrNull { it.name == selectedVoiceId } ?: rankedVoices.firstOrNull()
        if (selectedVoice != null) {
            runCatching { engine.voice = selectedVoice }
        }

        // Only the eight best are offered, and index gives their rank position in the labels.
        val mapped = rankedVoices.take(8).mapIndexed { index, voice ->
            TtsVoiceOption(
                id = voice.name,
                displayLabel = formatOptionName(voice, language, index),
                isOfflineReady = !voice.isNetworkConnectionRequired,
                localeTag = voice.locale.toLanguageTag()
            )
        }

        val selectedLabel = selectedVoice?.let { formatVoiceDisplayName(it, language) }
            ?: if (language == AppLanguage.KANNADA) {
                "Kannada Natural Voice (kn-IN)"
            } else {
                "English Natural Voice (${preferredLocale.toLanguageTag()})"
            }

        // isReady is set only here, which is what lets speak, applyLanguage and selectVoice go
        // past their readiness checks.
        _state.update {
            it.copy(
                isReady = true,
                availableVoices = mapped,
                selectedVoiceId = selectedVoice?.name.orEmpty(),
                voiceLabel = selectedLabel,
                errorMessage = null
            )
        }
    }

    /**
     * Example with preferredLocale en-IN: an offline en-IN voice named with "female" and
     * QUALITY_HIGH scores 20+50+15+12=97, while a cloud en-US voice matching a male token with
     * QUALITY_NORMAL scores -60+6=-54.
     */
    private fun scoreFemaleVoice(voice: Voice, preferredLocale: Locale): Int {
        val name = voice.name.lowercase()
        val features = voice.features?.joinToString(separator = " ")?.lowercase().orEmpty()
        var score = 0

        if (voice.locale.country.equals(preferredLocale.country, ignoreCase = true)) {
            score += 20
        }

        // Name or feature tokens that hint at a female or a male speaker.
        val femaleTokens = listOf("female", "knf", "sfg", "tpf", "iob", "enc", "ene", "gba", "nna", "f00")
        val maleTokens = listOf("-male", "_male", "iol", "iom", "rjs", "sfb", "knm", "m00")

        // Tokens are matched as substrings; a voice matching both lists nets 50-60=-10.
        if (femaleTokens.any { token -> name.contains(token) || features.contains(token) }) {
            score += 50
        }
        if (maleTokens.any { token -> name.contains(token) || features.contains(token) }) {
            score -= 60
        }

        if (!voice.isNetworkConnectionRequired) score += 15
        if (voice.quality >= Voice.QUALITY_HIGH) score += 12
        else if (voice.quality >= Voice.QUALITY_NORMAL) score += 6

        return score
    }

    private fun formatOptionName(voice: Voice, language: AppLanguage, index: Int): String {
        val offline = if (voice.isNetworkConnectionRequired) "Cloud" else "Offline"
        val langName = if (language == AppLanguage.KANNADA) "ಕನ್ನಡ ಧ್ವನಿ" else "Voice"
        // E.g. the second ranked offline en-IN voice for English reads "Voice 2 • en-IN
        // (Offline)"; Kannada uses a Kannada-script prefix instead.
        return "$langName ${index + 1} • ${voice.locale.toLanguageTag()} ($offline)"
    }

    private fun formatVoiceDisplayName(voice: Voice, language: AppLanguage): String {
        val offline = if (voice.isNetworkConnectionRequired) "Cloud" else "Offline-ready"
        val langLabel = if (language == AppLanguage.KANNADA) "ಕನ್ನಡ" else "English"
        // Used only for the selected voice's label; unlike formatOptionName it carries no rank
        // number.
        return "$langLabel Female • $offline (${voice.locale.toLanguageTag()})"
    }

    private fun sanitizeForSpeech(text: String): String {
        // Fenced code blocks are replaced first, before lone backticks are stripped; e.g. "##
        // Hi\n- **Go** `now`" becomes "Hi Go now" once headings, bullets and markers are removed
        // and whitespace is collapsed.
        return text
            .replace(Regex("```[\\s\\S]*?```"), " Code block. ")
            .replace("`", "")
            .replace("**", "")
            .replace("__", "")
            .replace(Regex("^#+\\s*", RegexOption.MULTILINE), "")
            .replace(Regex("^\\s*[-*]\\s+", RegexOption.MULTILINE), "")
            .replace("$", "")
            .replace(Regex("\\s+"), " ")
            .trim()
    }
}
