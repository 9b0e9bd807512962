// Stand-in for Firebase AI Logic's Content and the `content {}` builder (firebase-ai, not served by any registry).
// Only the text parts are kept: the stand-in model answers from text.
package com.google.firebase.ai.type

import android.graphics.Bitmap

class Content internal constructor(internal val role: String?, internal val texts: List<String>) {
    class Builder internal constructor() {
        internal val texts = mutableListOf<String>()
        fun text(text: String) = apply { texts += text }
        @Suppress("UNUSED_PARAMETER")
        fun image(image: Bitmap) = this
    }
}

fun content(role: String? = "user", init: Content.Builder.() -> Unit): Content =
    Content(role, Content.Builder().apply(init).texts.toList())
