/*
 * Streams one chat reply: it opens a chat session seeded with the prior history and sends the user
 * turn as a stream. ChatReplyCollector appends each text piece and forwards deltas, and the full
 * accumulated text is returned at the end.
 */
package com.example.data.ai

import com.example.domain.repository.AiStreamChunk
import com.google.firebase.ai.GenerativeModel
import com.google.firebase.ai.type.Content
import kotlinx.coroutines.flow.FlowCollector

private class ChatReplyBlock(
    private val sdkHistory: List<Content>,
    private val userTurnContent: Content,
    private val downstream: FlowCollector<AiStreamChunk>,
) {
    suspend operator fun invoke(model: GenerativeModel, isFallback: Boolean): String {
        val chatSession = model.startChat(history = sdkHistory)
        val streamAccumulator = StringBuilder()
        chatSession.sendMessageStream(userTurnContent).collect(ChatReplyCollector(streamAccumulator, downstream, isFallback))
        return streamAccumulator.toString()
    }
}
