/*
 * Groups the terms screen's text into one immutable value per language.
 */
package com.example.ui.localization

data class TermsStrings(
    val title: String,
    val checkboxLabel: String,
    val readTermsAction: String,
    val acceptAction: String,
    val closeAction: String,
    val body: String
)
