/*
 * Builds one BrainChatUiState from the array of combined flow values and emits it to the
 * collector. Index 0 holds CoreInputs and index 10 holds AttachmentState, and both are unpacked
 * into their fields; indexes 1 through 9 are cast straight into state fields. The constructor
 * arguments are positional, so their order must follow the BrainChatUiState parameter list
 * exactly.
 */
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
     * The generic casts are unchecked under type erasure, so a list of the wrong element type
     * passes here and fails only when an element is read.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(collector: FlowCollector<BrainChatUiState>, values: Array<Any?>) {
        val inputs = values[0] as BrainChatViewModel.CoreInputs
        val attachment = values[10] as BrainChatViewModel.AttachmentState
        collector.emit(
            BrainChatUiState(
                inputs.language,
                inputs.isOnline,
                inputs.manualOffline,
                inputs.mode,
                inputs.conversations,
                values[1] as Long?,
                values[2] as List<Message>,
                attachment.chatSearch,
                values[3] as String,
                attachment.image,
                attachment.loadingImage,
                attachment.imgError,
                values[4] as BrainGenerationState,
                values[5] as String,
                values[6] as List<OfflineSearchMatch>,
                values[7] as String?,
                values[8] as TtsUiState,
                values[9] as String?,
            ),
        )
    }
}
