/*
 * Binds saveStudyProgressEntry on a StudyLabViewModel as a no-argument function; invoke passes no
 * arguments, only calling the method on the stored receiver.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SaveStudyProgressEntryFunction(target: Any) : FunctionReferenceImpl(0, target, StudyLabViewModel::class.java, "saveStudyProgressEntry", "saveStudyProgressEntry()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as StudyLabViewModel).saveStudyProgressEntry()
    }
}
