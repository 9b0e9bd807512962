/*
 * Wraps DashboardViewModel.onDismissClearedMessage as a () -> Unit bound to one view model, so a
 * dismiss action can be handed over as a plain function.
 */
package com.example.ui.screens.profile

import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and the ()V descriptor match a method with no parameters and no return value.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnDismissClearedMessage(
    receiver: Any?
) : FunctionReferenceImpl(
    0,
    receiver,
    DashboardViewModel::class.java,
    "onDismissClearedMessage",
    "onDismissClearedMessage()V",
    0
), () -> Unit {
    override fun invoke() {
        (receiver as DashboardViewModel).onDismissClearedMessage()
    }
}
