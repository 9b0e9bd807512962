/*
 * Adapts toggleFlashcard of a bound StudyLabViewModel into an Int-taking callback; the index goes
 * through as is, with no bounds check in this wrapper.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ToggleFlashcardFunction(target: Any) : FunctionReferenceImpl(1, target, StudyLabViewModel::class.java, "toggleFlashcard", "toggleFlashcard(I)V", 0), Function1<Int, Any?> {
    override fun invoke(index: Int) {
        (this.receiver as StudyLabViewModel).toggleFlashcard(index)
    }
}
