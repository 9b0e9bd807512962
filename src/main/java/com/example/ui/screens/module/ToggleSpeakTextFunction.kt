/*
 * Binds a StudyLabViewModel to a two-String callable that forwards an id and a text to
 * toggleSpeakText.
 */
package com.example.ui.screens.module

import com.example.presentation.lab.StudyLabViewModel
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

private class ToggleSpeakTextFunction(studyLabViewModel: StudyLabViewModel) :
    FunctionReferenceImpl(2, studyLabViewModel, StudyLabViewModel::class.java, "toggleSpeakText", "toggleSpeakText(Ljava/lang/String;Ljava/lang/String;)V", 0),
    Function2<String, String, Any?> {
    /**
     * The id comes first and the text second, in the same order as the signature string.
     */
    override fun invoke(id: String, text: String) {
        (receiver as StudyLabViewModel).toggleSpeakText(id, text)
    }
}
