// Stand-in for Firebase AI Logic's GenerationConfig, ThinkingConfig and their builders (firebase-ai, not served by
// any registry).
package com.google.firebase.ai.type

class GenerationConfig internal constructor(internal val responseMimeType: String?, internal val responseSchema: Schema?) {
    class Builder internal constructor() {
        var thinkingConfig: ThinkingConfig? = null
        var responseMimeType: String? = null
        var responseSchema: Schema? = null
        var maxOutputTokens: Int? = null
    }
}

/**
 * Keeps only MIME type and schema; the library also keeps the thinking config and the token limit.
 */
fun generationConfig(init: GenerationConfig.Builder.() -> Unit): GenerationConfig =
    GenerationConfig.Builder().apply(init).let { GenerationConfig(it.responseMimeType, it.responseSchema) }

class ThinkingConfig internal constructor() {
    class Builder internal constructor() {
        var thinkingLevel: ThinkingLevel? = null
    }
}

fun thinkingConfig(init: ThinkingConfig.Builder.() -> Unit): ThinkingConfig {
    ThinkingConfig.Builder().init()
    return ThinkingConfig()
}

enum class ThinkingLevel { MINIMAL, LOW }
