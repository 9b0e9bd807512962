// Stand-in for Firebase AI Logic's GenerateContentResponse (firebase-ai, not served by any registry): one reply or
// one streamed chunk of it.
package com.google.firebase.ai.type

class GenerateContentResponse internal constructor(val text: String?)
