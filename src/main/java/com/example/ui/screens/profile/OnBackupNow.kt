/*
 * Wraps DashboardViewModel.onBackupNow as a () -> Unit bound to one view model.
 */
package com.example.ui.screens.profile

import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and the ()V descriptor describe a method that takes no arguments and returns nothing.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnBackupNow(
    receiver: Any?
) : FunctionReferenceImpl(
    0,
    receiver,
    DashboardViewModel::class.java,
    "onBackupNow",
    "onBackupNow()V",
    0
), () -> Unit {
    /**
     * Casts the stored receiver on each call and forwards to it with no arguments.
     */
    override fun invoke() {
        (receiver as DashboardViewModel).onBackupNow()
    }
}
