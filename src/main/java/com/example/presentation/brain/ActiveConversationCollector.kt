package com.example.presentation.brain

import com.example.domain.model.Conversation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Selects the first conversation as the active one when none is active yet.
 */
internal class ActiveConversationCollector(private val model: BrainChatViewModel) : FlowCollector<List<Conversation>> {
    override suspend fun emit(list: List<Conversation>) {
        // Only fills an empty selection, so a chosen conversation survives list updates; an empty
        // list leaves it null.
        if (model.activeConversationId.value == null && list.isNotEmpty()) {
            model.activeConversationId.value = list.first().id
        }
    }
}
