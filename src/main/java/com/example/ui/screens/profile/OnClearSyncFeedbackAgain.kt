/*
 * Wraps DashboardViewModel.onClearSyncFeedback as a () -> Unit bound to one view model, with the
 * same target and descriptor as OnClearSyncFeedback.
 */
package com.example.ui.screens.profile

import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnClearSyncFeedbackAgain(
    receiver: Any?
) : FunctionReferenceImpl(
    0,
    receiver,
    DashboardViewModel::class.java,
    "onClearSyncFeedback",
    "onClearSyncFeedback()V",
    0
), () -> Unit {
    /**
     * Forwards to the same method as OnClearSyncFeedback.invoke, so both wrappers have the same
     * effect on the view model.
     */
    override fun invoke() {
        (receiver as DashboardViewModel).onClearSyncFeedback()
    }
}
