/*
 * Wraps DashboardViewModel.onRestoreNow as a no-argument () -> Unit bound to one view model.
 */
package com.example.ui.screens.profile

import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The owner class, the method name and the ()V descriptor identify the zero-argument target.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnRestoreNow(
    receiver: Any?
) : FunctionReferenceImpl(
    0,
    receiver,
    DashboardViewModel::class.java,
    "onRestoreNow",
    "onRestoreNow()V",
    0
), () -> Unit {
    override fun invoke() {
        (receiver as DashboardViewModel).onRestoreNow()
    }
}
