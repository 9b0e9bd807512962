/*
 * Wraps DashboardViewModel.onClearSyncFeedback as a no-argument () -> Unit bound to one view
 * model.
 */
package com.example.ui.screens.profile

import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The owner class, name and ()V descriptor identify the target method; arity 0 matches its empty
 * parameter list.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnClearSyncFeedback(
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
     * The receiver cast happens on every call, not at construction.
     */
    override fun invoke() {
        (receiver as DashboardViewModel).onClearSyncFeedback()
    }
}
