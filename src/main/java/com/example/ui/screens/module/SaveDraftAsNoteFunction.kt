/*
 * Binds a StudyLabViewModel to a three-String callable that saves a draft as a note, passing each
 * string straight to saveDraftAsNote.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

private class SaveDraftAsNoteFunction(studyLabViewModel: StudyLabViewModel) :
    FunctionReferenceImpl(3, studyLabViewModel, StudyLabViewModel::class.java, "saveDraftAsNote", "saveDraftAsNote(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0),
    Function3<String, String, String, Any?> {
    /**
     * The order matters: title, content, then tag. Swapping two Strings would still compile but
     * would save the wrong fields.
     */
    override fun invoke(title: String, content: String, tag: String) {
        (receiver as StudyLabViewModel).saveDraftAsNote(title, content, tag)
    }
}
