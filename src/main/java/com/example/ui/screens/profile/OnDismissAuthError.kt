/*
 * Wraps DashboardViewModel.onDismissAuthError as a no-argument () -> Unit bound to one view model.
 */
package com.example.ui.screens.profile

import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnDismissAuthError(
    receiver: Any?
) : FunctionReferenceImpl(
    0,
    receiver,
    DashboardViewModel::class.java,
    "onDismissAuthError",
    "onDismissAuthError()V",
    0
), () -> Unit {
    /**
     * Casts the receiver and calls the dismiss handler; a receiver of another type fails only at
     * this point.
     */
    override fun invoke() {
        (receiver as DashboardViewModel).onDismissAuthError()
    }
}
