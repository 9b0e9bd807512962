/*
 * Wraps updateDraftPrompt of a bound BrainChatViewModel as a String callback; the receiver must be
 * that chat view model, or the cast in invoke throws.
 */
package com.example.ui.screens.module

import com.example.presentation.brain.BrainChatViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateDraftPromptFunction(target: Any) : FunctionReferenceImpl(1, target, BrainChatViewModel::class.java, "updateDraftPrompt", "updateDraftPrompt(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(text: String) {
        (this.receiver as BrainChatViewModel).updateDraftPrompt(text)
    }
}
