/*
 * Turns a bound StudyLabViewModel into a Long-taking callback: invoke passes the id unchanged to
 * deleteStudyProgressEntry, whose recorded signature takes a primitive long.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class DeleteStudyProgressEntryFunction(target: Any) : FunctionReferenceImpl(1, target, StudyLabViewModel::class.java, "deleteStudyProgressEntry", "deleteStudyProgressEntry(J)V", 0), Function1<Long, Any?> {
    override fun invoke(id: Long) {
        (this.receiver as StudyLabViewModel).deleteStudyProgressEntry(id)
    }
}
