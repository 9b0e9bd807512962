// Stand-in for Firebase AI Logic (firebase-ai, not served by any registry): the `Firebase.ai` entry point and
// `generativeModel(...)`, answering locally from the request (see GenerativeModel.kt).
package com.google.firebase.ai

import com.google.firebase.Firebase
import com.google.firebase.ai.type.Content
import com.google.firebase.ai.type.GenerationConfig

class FirebaseAI internal constructor()

private val firebaseAi = FirebaseAI()

val Firebase.ai: FirebaseAI
    get() = firebaseAi

@Suppress("UNUSED_PARAMETER")
fun FirebaseAI.generativeModel(
    modelName: String,
    generationConfig: GenerationConfig? = null,
    systemInstruction: Content? = null,
): GenerativeModel = GenerativeModel(generationConfig)
