package com.example.presentation.brain

import com.example.domain.model.Message
import com.example.domain.model.OfflineSearchMatch
import com.example.domain.model.TtsUiState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the array of combined flow values into the emitted BrainChatUiState.
 */
 class CombinedUiStateTransform : suspend (
    FlowCollector<BrainChatUiState>,
    Array<Any?>,
) -> Unit {
    /**
     * The casts are unchecked, so reordering the flows fails here at run time, or later where a
     * list element is read.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(collector: FlowCollector<BrainChatUiState>, os: Array<Any?>) {
        // Indexes follow the order of the flows array: slot 0 holds CoreInputs and slot 10
        // AttachmentState.
        val inputs = os[0] as BrainChatViewModel.CoreInputs
        val attachment = os[10] as BrainChatViewModel.AttachmentState
        collector.emit(
            BrainChatUiState(
                inputs.language,
                inputs.isOnline,
                inputs.manualOffline,
                inputs.mode,
                inputs.conversations,
                os[1] as Long?,
                os[2] as List<Message>,
                attachment.chatSearch,
                os[3] as String,
                attachment.image,
                attachment.loadingImage,
                attachment.imgError,
                os[4] as BrainGenerationState,
                os[5] as String,
                os[6] as List<OfflineSearchMatch>,
                os[7] as String?,
                os[8] as TtsUiState,
                os[9] as String?,
            ),
        )
    }
}
