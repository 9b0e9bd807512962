/*
 * Unlike its neighbours here, binds a BrainChatViewModel rather than StudyLabViewModel; invoke
 * forwards each search query string to updateChatSearchQuery on that receiver.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateChatSearchQueryFunction(target: Any) : FunctionReferenceImpl(1, target, BrainChatViewModel::class.java, "updateChatSearchQuery", "updateChatSearchQuery(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(query: String) {
        (this.receiver as BrainChatViewModel).updateChatSearchQuery(query)
    }
}
