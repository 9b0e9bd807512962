/*
 * Exposes clearGeneratedPdfUri of a bound StudyLabViewModel as a zero-arity callback; a target of
 * any other type makes invoke throw ClassCastException.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ClearGeneratedPdfUriFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "clearGeneratedPdfUri", "clearGeneratedPdfUri()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).clearGeneratedPdfUri()
    }
}
