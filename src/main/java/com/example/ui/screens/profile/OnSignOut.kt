/*
 * Wraps DashboardViewModel.onSignOut as a () -> Unit bound to one view model.
 */
package com.example.ui.screens.profile

import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnSignOut(
    receiver: Any?
) : FunctionReferenceImpl(
    0,
    receiver,
    DashboardViewModel::class.java,
    "onSignOut",
    "onSignOut()V",
    0
), () -> Unit {
    /**
     * Casts the stored receiver on each call and then invokes sign-out with no arguments.
     */
    override fun invoke() {
        (receiver as DashboardViewModel).onSignOut()
    }
}
