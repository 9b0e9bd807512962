package com.example.presentation.brain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

/**
 * Combines the given flows into BrainChatUiState values and emits them to the collector.
 */
 class CombinedBrainChatUiStateFlow(private val flows: Array<Flow<*>>) : Flow<BrainChatUiState> {
    override suspend fun collect(collector: FlowCollector<BrainChatUiState>) {
        // Emits nothing until every flow has emitted once, then again whenever any of them emits.
        combineTransform<Any?, BrainChatUiState>(*flows) { values -> CombinedUiStateTransform()(this, values) }
            .collect(collector)
    }
}
