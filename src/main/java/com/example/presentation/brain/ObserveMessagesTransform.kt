package com.example.presentation.brain

import com.example.domain.model.Message

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Swaps the active conversation's message flow via `flatMapLatest` (switches upstream when a
 * new conversation id is emitted); emits an empty list when no conversation is active.
 */
internal class ObserveMessagesTransform(
    private val model: BrainChatViewModel,
) {
    suspend fun invoke(
        collector: FlowCollector<List<Message>>,
        id: Long?,
    ) {
        // A null id gives one empty list, so messages clear when no conversation is active.
        val flow: Flow<List<Message>> =
            if (id == null) flowOf(emptyList<Message>())
            else model.conversationRepository.observeMessages(id)
        // Suspends while the repository flow runs; flatMapLatest cancels it on a new id.
        collector.emitAll(flow)
    }
}
