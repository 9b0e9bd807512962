/*
 * Wraps DashboardViewModel.onLanguageSelected as an (AppLanguage) -> Unit bound to one view model,
 * passing the chosen language straight to it.
 */
package com.example.ui.screens.profile

import com.example.domain.model.AppLanguage
import com.example.presentation.dashboard.DashboardViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor names the AppLanguage class by its slash-separated package path as the single
 * parameter and V for a void return, which matches arity 1.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES") // FunctionReferenceImpl is a Function<Any?>; the compiler emits the same shape
internal class OnLanguageSelected(
    receiver: Any?
) : FunctionReferenceImpl(
    1,
    receiver,
    DashboardViewModel::class.java,
    "onLanguageSelected",
    "onLanguageSelected(Lcom/example/domain/model/AppLanguage;)V",
    0
), (AppLanguage) -> Unit {
    /**
     * The language value is forwarded unchanged, and the receiver is cast on each call.
     */
    override fun invoke(language: AppLanguage) {
        (receiver as DashboardViewModel).onLanguageSelected(language)
    }
}
