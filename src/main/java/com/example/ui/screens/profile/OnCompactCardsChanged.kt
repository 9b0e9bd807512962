/*
 * Wraps DashboardViewModel.onCompactCardsChanged as a (Boolean) -> Unit bound to one view model,
 * so the compact-cards switch can pass its new state straight through.
 */
package com.example.ui.screens.profile

import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor (Z)V means one Boolean argument and a void return, which agrees with the arity of
 * 1.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnCompactCardsChanged(
    receiver: Any?
) : FunctionReferenceImpl(
    1,
    receiver,
    DashboardViewModel::class.java,
    "onCompactCardsChanged",
    "onCompactCardsChanged(Z)V",
    0
), (Boolean) -> Unit {
    override fun invoke(compact: Boolean) {
        (receiver as DashboardViewModel).onCompactCardsChanged(compact)
    }
}
