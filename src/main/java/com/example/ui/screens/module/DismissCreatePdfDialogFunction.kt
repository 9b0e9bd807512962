/*
 * Binds dismissCreatePdfDialog on a StudyLabViewModel as a no-argument function; the reference
 * records owner class, method name and signature alongside the receiver.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class DismissCreatePdfDialogFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "dismissCreatePdfDialog", "dismissCreatePdfDialog()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).dismissCreatePdfDialog()
    }
}
