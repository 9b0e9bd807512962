// Stand-in for Firebase AI Logic's GenerativeModel and Chat (firebase-ai, not served by any registry). Replies are
// computed from the request: a text reply restates the last user text; with responseMimeType "application/json"
// and a responseSchema, a JSON value following the schema, its strings taken from the prompt. Streams come in a
// few chunks.
package com.google.firebase.ai

import com.google.firebase.ai.type.Content
import com.google.firebase.ai.type.GenerateContentResponse
import com.google.firebase.ai.type.GenerationConfig
import com.google.firebase.ai.type.Schema
import com.google.firebase.ai.type.content
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class GenerativeModel internal constructor(private val config: GenerationConfig?) {

    suspend fun generateContent(prompt: List<Content>): GenerateContentResponse = GenerateContentResponse(reply(prompt))

    fun generateContentStream(prompt: String): Flow<GenerateContentResponse> = stream(listOf(content { text(prompt) }))

    fun generateContentStream(prompt: Content): Flow<GenerateContentResponse> = stream(listOf(prompt))

    fun startChat(history: List<Content> = emptyList()): Chat = Chat(this, history)

    internal fun stream(request: List<Content>): Flow<GenerateContentResponse> {
        val words = reply(request).split(Regex("(?<= )"))
        return words.chunked((words.size + 2) / 3).map { GenerateContentResponse(it.joinToString("")) }.asFlow()
    }

    private fun reply(request: List<Content>): String {
        val prompt = request.lastOrNull { it.role == "user" }?.texts.orEmpty().joinToString("\n")
        val schema = config?.responseSchema
        if (config?.responseMimeType != "application/json" || schema == null) return "You asked: $prompt"
        val subject = Regex("\"([^\"]+)\"").find(prompt)?.groupValues?.get(1) ?: prompt.lineSequence().first()
        return fill(schema, "", -1, subject, prompt).toString()
    }

    // Arrays get the count the prompt names next to their key ("4 clear options"), else 3; an int is its element's
    // index modulo the length of the first array beside it, so an index into that array stays valid.
    private fun fill(schema: Schema, key: String, index: Int, subject: String, prompt: String): JsonElement = when (schema.type) {
        "object" -> {
            val width = schema.properties.entries.firstOrNull { it.value.type == "array" }?.let { count(it.key, prompt) } ?: 1
            JsonObject(schema.properties.mapValues { (k, s) ->
                if (s.type == "integer") JsonPrimitive(maxOf(index, 0) % width) else fill(s, k, index, subject, prompt)
            })
        }
        "array" -> JsonArray(List(count(key, prompt)) { i -> fill(schema.items!!, key, i, subject, prompt) })
        "integer" -> JsonPrimitive(maxOf(index, 0))
        else -> JsonPrimitive(if (index < 0) subject else "$subject · $key ${index + 1}")
    }

    private fun count(key: String, prompt: String): Int {
        val stem = Regex.escape(key.lowercase().removeSuffix("s"))
        return Regex("(\\d+)\\s+(?:[\\w-]+\\s+){0,3}?$stem", RegexOption.IGNORE_CASE).find(prompt)
            ?.groupValues?.get(1)?.toIntOrNull()?.coerceIn(1, 10) ?: 3
    }
}

class Chat internal constructor(private val model: GenerativeModel, private val history: List<Content>) {
    fun sendMessageStream(prompt: Content): Flow<GenerateContentResponse> = model.stream(history + prompt)
}
