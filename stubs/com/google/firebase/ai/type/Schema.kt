// Stand-in for Firebase AI Logic's Schema builders (firebase-ai, not served by any registry).
package com.google.firebase.ai.type

class Schema internal constructor(
    internal val type: String,
    internal val description: String? = null,
    internal val properties: Map<String, Schema> = emptyMap(),
    internal val items: Schema? = null,
) {
    companion object {
        /**
         * The library's obj also takes an optionalProperties list; here there is none.
         */
        @JvmStatic fun obj(properties: Map<String, Schema>): Schema = Schema("object", properties = properties)
        @JvmStatic fun str(description: String? = null): Schema = Schema("string", description)
        @JvmStatic fun array(items: Schema): Schema = Schema("array", items = items)
        @JvmStatic fun numInt(description: String? = null): Schema = Schema("integer", description)
    }
}
