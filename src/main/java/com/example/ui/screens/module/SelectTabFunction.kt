/*
 * Binds a FutureRemindersViewModel to a one-argument callable. Each call with a FuturePlannerTab
 * is passed to that view model's selectTab.
 */
package com.example.ui.screens.module

import com.example.presentation.future.FuturePlannerTab
import com.example.presentation.future.FutureRemindersViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and JVM signature describe selectTab taking a FuturePlannerTab, so they must stay in
 * step with the method and type that invoke uses.
 */
private class SelectTabFunction(futureRemindersViewModel: FutureRemindersViewModel) :
    FunctionReferenceImpl(1, futureRemindersViewModel, FutureRemindersViewModel::class.java, "selectTab", "selectTab(Lcom/example/presentation/future/FuturePlannerTab;)V", 0),
    Function1<FuturePlannerTab, Any?> {
    override fun invoke(tab: FuturePlannerTab) {
        (receiver as FutureRemindersViewModel).selectTab(tab)
    }
}
