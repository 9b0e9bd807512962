/*
 * Binds a FutureRemindersViewModel to a one-String callable that passes each new title value to
 * updateDraftTitle.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FutureRemindersViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateDraftTitleFunction(futureRemindersViewModel: FutureRemindersViewModel) :
    FunctionReferenceImpl(1, futureRemindersViewModel, FutureRemindersViewModel::class.java, "updateDraftTitle", "updateDraftTitle(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * Each call sends the whole title string, not a change to it.
     */
    override fun invoke(title: String) {
        (receiver as FutureRemindersViewModel).updateDraftTitle(title)
    }
}
