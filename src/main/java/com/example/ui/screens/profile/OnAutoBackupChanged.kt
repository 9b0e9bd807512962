/*
 * Wraps DashboardViewModel.onAutoBackupChanged as a (Boolean) -> Unit bound to one view model, so
 * the backup toggle handler can be passed around as a plain function.
 */
package com.example.ui.screens.profile

import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor (Z)V means one Boolean parameter and a void return, which matches the arity of 1
 * given before it.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnAutoBackupChanged(
    receiver: Any?
) : FunctionReferenceImpl(
    1,
    receiver,
    DashboardViewModel::class.java,
    "onAutoBackupChanged",
    "onAutoBackupChanged(Z)V",
    0
), (Boolean) -> Unit {
    /**
     * The receiver is cast on every call, so a receiver of the wrong type fails here rather than
     * when the object is built.
     */
    override fun invoke(enabled: Boolean) {
        (receiver as DashboardViewModel).onAutoBackupChanged(enabled)
    }
}
