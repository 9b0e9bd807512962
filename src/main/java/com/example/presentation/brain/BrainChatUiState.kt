/*
 * An immutable snapshot of the brain chat screen, with defaults for offline, English, no
 * conversation and an idle generation state. Assistant mode and the filtered message list are
 * recomputed from the stored fields on every read, so changing a field through copy updates them.
 */
package com.example.presentation.brain

import com.example.domain.model.AppLanguage
import com.example.domain.model.AssistantMode
import com.example.domain.model.Conversation
import com.example.domain.model.ImageAttachment
import com.example.domain.model.Message
import com.example.domain.model.OfflineSearchMatch
import com.example.domain.model.StudentTutorMode
import com.example.domain.model.TtsUiState

data class BrainChatUiState(
    val language: AppLanguage = AppLanguage.ENGLISH,
    val isNetworkOnline: Boolean = false,
    val manualOfflineMode: Boolean = false,
    val tutorMode: StudentTutorMode = StudentTutorMode.GENERAL,
    val conversations: List<Conversation> = emptyList(),
    val activeConversationId: Long? = null,
    val messages: List<Message> = emptyList(),
    val chatSearchQuery: String = "",
    val draftPrompt: String = "",
    val attachedImage: ImageAttachment? = null,
    val isLoadingImage: Boolean = false,
    val imageError: String? = null,
    val generationState: BrainGenerationState = BrainGenerationState.Idle,
    val offlineSearchQuery: String = "",
    val offlineMatches: List<OfflineSearchMatch> = emptyList(),
    val offlineQuickMathResult: String? = null,
    val ttsState: TtsUiState = TtsUiState(),
    val lastSavedFeedback: String? = null
) {
    /**
     * Online AI needs both a live network and no manual offline switch; online=true with
     * manualOfflineMode=true still gives OFFLINE_BASIC.
     */
    val activeMode: AssistantMode
        get() = if (isNetworkOnline && !manualOfflineMode) {
            AssistantMode.ONLINE_AI
        } else {
            AssistantMode.OFFLINE_BASIC
        }

    val visibleMessages: List<Message>
        get() {
            // The query is trimmed and lowercased, and content below is lowercased too, so "
            // Hello " matches "Say hello there".
            val query = chatSearchQuery.trim().lowercase()
            // An empty or whitespace-only query returns every message.
            if (query.isBlank()) {
                return messages
            }
            return messages.filter { message ->
                message.content.lowercase().contains(query)
            }
        }
}
