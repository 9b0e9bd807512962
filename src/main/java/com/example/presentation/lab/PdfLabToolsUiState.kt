/*
 * Immutable state for the PDF lab tools, covering the previewed page, a create dialog with title
 * and body fields, and PDF generation progress and result.
 */
package com.example.presentation.lab

/**
 * Both nullable fields default to null, and every other field defaults to false or an empty
 * string.
 */
data class PdfLabToolsUiState(
    val previewPageIndex: Int? = null,
    val isCreateDialogOpen: Boolean = false,
    val createTitle: String = "",
    val createBody: String = "",
    val isGeneratingPdf: Boolean = false,
    val generatedPdfUri: String? = null,
)
