/*
 * Wraps openCreatePdfDialog as a two-argument function on a bound StudyLabViewModel; the first
 * argument is the prefill title and the second the prefill body, passed in that order.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class OpenCreatePdfDialogFunction(target: Any) : FunctionReferenceImpl(2, target, StudyLabViewModel::class.java, "openCreatePdfDialog", "openCreatePdfDialog(Ljava/lang/String;Ljava/lang/String;)V", 0), Function2<String, String, Any?> {
    override fun invoke(prefillTitle: String, prefillBody: String) {
        (this.receiver as StudyLabViewModel).openCreatePdfDialog(prefillTitle, prefillBody)
    }
}
