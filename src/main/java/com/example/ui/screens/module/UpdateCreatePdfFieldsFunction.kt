/*
 * Binds updateCreatePdfFields on a StudyLabViewModel as a two-argument function whose title and
 * body may each be null, both passed through exactly as received.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateCreatePdfFieldsFunction(target: Any) : FunctionReferenceImpl(2, target, StudyLabViewModel::class.java, "updateCreatePdfFields", "updateCreatePdfFields(Ljava/lang/String;Ljava/lang/String;)V", 0), Function2<String?, String?, Any?> {
    override fun invoke(title: String?, body: String?) {
        (this.receiver as StudyLabViewModel).updateCreatePdfFields(title, body)
    }
}
