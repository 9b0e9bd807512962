/*
 * Renders the PDF part of a study lab screen. A card lets the user pick, replace, share or clear a
 * PDF and shows its loading and error state. It also shows a scrollable strip of page thumbnails
 * decoded from JPEG bytes and, when online, a prompt field with AI action buttons. A preview
 * dialog shows one page's bytes at a larger size. A separate dialog edits the title and body for
 * creating a study PDF. None of these composables keeps state of its own: everything comes in
 * through StudyLabUiState or parameters, and every user action goes out through a callback that
 * the caller must handle.
 */
package com.example.ui.screens.module

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.NoteAdd
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.presentation.lab.StudyLabUiState
import com.example.ui.components.GlassCard
import com.example.ui.components.PrimaryGradientButton
import com.example.ui.localization.LabStrings
import com.example.ui.theme.AivoraTheme

// ---------------------------------------------------------------------------
// PDF ASSISTANT
// ---------------------------------------------------------------------------

@Composable
internal fun PdfAssistantCard(
    uiState: StudyLabUiState,
    strings: LabStrings,
    color: Color,
    isOnline: Boolean,
    onPickPdfClick: () -> Unit,
    onClearPdf: () -> Unit,
    onUpdatePdfPrompt: (String) -> Unit,
    onRunPdfAi: (String) -> Unit,
    onOpenPagePreview: (Int) -> Unit,
    onOpenCreatePdf: () -> Unit
) {
    // The glass palette supplies the cyan and violet accents and the thumbnail border colour used
    // throughout the card.
    val glass = AivoraTheme.glass
    // The context is read here, during composition, because composition locals cannot be read
    // inside the share button's onClick lambda where startActivity needs it.
    val context = LocalContext.current

    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        cornerRadius = 22.dp,
        contentPadding = PaddingValues(16.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(strings.pdfTitle, color = color, style = MaterialTheme.typography.titleMedium)
            Text(
                strings.pdfSubtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // A single callback serves both picking and replacing; only the label changes,
            // depending on whether an attachment is already present.
            PrimaryGradientButton(
                text = if (uiState.pdfAttachment == null) strings.pickPdfLabel else strings.changePdfLabel,
                icon = Icons.Outlined.PictureAsPdf,
                onClick = onPickPdfClick,
                testTag = "lab_pick_pdf_button"
            )

            // The create action does not depend on the attachment, so it stays visible whether or
            // not a PDF is loaded.
            OutlinedButton(
                onClick = onOpenCreatePdf,
                modifier = Modifier.fillMaxWidth().testTag("lab_create_pdf_button"),
                border = BorderStroke(1.dp, glass.accentCyan)
            ) {
                Icon(
                    imageVector = Icons.Outlined.NoteAdd,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = glass.accentCyan
                )
                Spacer(Modifier.width(6.dp))
                Text(strings.createPdfTitle, color = glass.accentCyan)
            }

            // The loading row is independent of the attachment block below, so while a replacement
            // renders both the spinner and the previous attachment can be on screen.
            if (uiState.isLoadingPdf) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = color)
                    Text(strings.renderingPdfLabel, style = MaterialTheme.typography.bodySmall)
                }
            }

            // Any non-null error is shown, even when an attachment is also present; clearing it is
            // up to whoever owns uiState.
            uiState.pdfError?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Everything from here down, including share, thumbnails and the AI actions, exists
            // only while an attachment is set.
            uiState.pdfAttachment?.let { attachment ->
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Giving the name block weight 1f lets it take the space left over after
                        // the share and remove buttons, so a long display name cannot push them
                        // off the row.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier.weight(1f)
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Description,
                                contentDescription = null,
                                tint = glass.accentCyan
                            )
                            Column {
                                Text(
                                    attachment.displayName,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.titleSmall
                                )
                                // Shows rendered pages against total pages, for example "3/10"
                                // followed by the pages label when only three of ten pages were
                                // rendered; the two counts can differ.
                                Text(
                                    text = "${attachment.totalPagesRendered}/${attachment.pageCount} ${strings.pdfPagesLabel}",
                                    color = glass.accentCyan,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                        Row(verticalAlignment = Alignment.Top) {
                            // The share target is the PDF's own URI, not the rendered JPEGs.
                            TextButton(onClick = {
                                // Share the original PDF file via the system share sheet
                                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                                    // This MIME type lets the chooser offer only apps that accept
                                    // PDFs.
                                    type = "application/pdf"
                                    // The attachment keeps its URI as a string, so it is parsed
                                    // back into a Uri here for EXTRA_STREAM.
                                    putExtra(Intent.EXTRA_STREAM, Uri.parse(attachment.uriString))
                                    // Without this read grant, a receiving app could not open a
                                    // content URI that belongs to this app's access.
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                runCatching {
                                    // runCatching catches any exception from starting the chooser
                                    // and drops it, so if no activity can handle the chooser the
                                    // tap simply does nothing.
                                    context.startActivity(
                                        Intent.createChooser(shareIntent, strings.sharePdfLabel)
                                    )
                                }
                            }) {
                                Icon(
                                    imageVector = Icons.Outlined.Share,
                                    contentDescription = strings.sharePdfLabel,
                                    modifier = Modifier.size(16.dp)
                                )
                                Spacer(Modifier.width(4.dp))
                                Text(strings.sharePdfLabel, color = glass.accentCyan)
                            }
                            // Removal is left entirely to the caller; the card just redraws from
                            // the state that comes back.
                            TextButton(onClick = onClearPdf) {
                                Text(strings.removeLabel, color = MaterialTheme.colorScheme.error)
                            }
                        }
                    }

                    // Horizontal scrolling tappable page strip
                    Text(
                        strings.tapPagePreviewHint,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // Each strip gets its own remembered scroll state, so the thumbnail strip and
                    // the action button row below scroll independently.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The index is the zero-based position in pageJpegs, and it is what
                        // onOpenPagePreview receives.
                        attachment.pageJpegs.forEachIndexed { index, jpegBytes ->
                            val bitmap = remember(jpegBytes) {
                                // The decode is remembered per byte array reference, so a
                                // thumbnail is decoded once and kept across recompositions. A new
                                // array with the same content is decoded again. decodeByteArray
                                // returns null when the bytes are not a decodable image.
                                BitmapFactory.decodeByteArray(
                                    jpegBytes, 0, jpegBytes.size
                                )?.asImageBitmap()
                            }
                            // Undecodable pages are skipped without a placeholder. The indices of
                            // the remaining thumbnails still match pageJpegs, because they come
                            // from forEachIndexed rather than from their position on screen.
                            if (bitmap != null) {
                                // Crop fills the fixed 96 by 128 dp thumbnail and trims the page
                                // edges when its aspect ratio differs; clipping and the border use
                                // the same 10 dp corner shape so they line up.
                                Image(
                                    bitmap = bitmap,
                                    contentDescription = "PDF page ${index + 1}",
                                    modifier = Modifier
                                        .size(width = 96.dp, height = 128.dp)
                                        .clip(RoundedCornerShape(10.dp))
                                        .border(1.dp, glass.borderCyan, RoundedCornerShape(10.dp))
                                        .clickable { onOpenPagePreview(index) },
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                    }

                    // When offline, the prompt field and all three AI buttons are replaced by a
                    // notice, so none of the AI actions can be triggered.
                    if (!isOnline) {
                        Text(
                            strings.pdfOfflineNotice,
                            color = glass.accentViolet,
                            style = MaterialTheme.typography.bodySmall
                        )
                    } else {
                        // The field only displays uiState.pdfPrompt, so typed text appears only if
                        // onUpdatePdfPrompt writes it back into that state.
                        OutlinedTextField(
                            value = uiState.pdfPrompt,
                            onValueChange = onUpdatePdfPrompt,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(strings.pdfPromptHint) },
                            singleLine = false,
                            maxLines = 4,
                            minLines = 2
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each button passes a fixed English instruction string to onRunPdfAi;
                            // the user's typed prompt is not part of that argument.
                            Button(
                                onClick = {
                                    onRunPdfAi(
                                        "Summarize the key topics, definitions, and takeaways from these PDF pages."
                                    )
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = color)
                            ) { Text(strings.summarizePdfLabel) }
                            OutlinedButton(
                                onClick = {
                                    onRunPdfAi(
                                        "Generate 5 likely exam questions with short model answers from these PDF pages."
                                    )
                                }
                            ) { Text(strings.examQuestionsPdfLabel, color = color) }
                            // Only this button requires a non-blank prompt, and whitespace alone
                            // counts as blank. Summarize and exam questions can run with an empty
                            // prompt.
                            OutlinedButton(
                                onClick = {
                                    onRunPdfAi(
                                        "Answer the student's question accurately using the attached PDF pages."
                                    )
                                },
                                enabled = uiState.pdfPrompt.isNotBlank()
                            ) { Text(strings.askPdfLabel, color = color) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows one page's bytes as a dialog image. The title and content description use pageIndex
 * exactly as the caller passes it.
 */
@Composable
fun PdfPagePreviewDialog(
    pageBytes: ByteArray,
    pageIndex: Int,
    strings: LabStrings,
    onDismiss: () -> Unit
) {
    // The decode is the same as for the thumbnails and is keyed on the array reference. If
    // decoding yields null, the dialog shows only its title and the close button.
    val bitmap = remember(pageBytes) {
        BitmapFactory.decodeByteArray(
            pageBytes, 0, pageBytes.size
        )?.asImageBitmap()
    }
    // Both an outside tap and the close button call onDismiss; the dialog stays open until the
    // caller stops composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onDismiss) {
                Text(strings.closeLabel)
            }
        },
        title = {
            Text(text = "${strings.pagePreviewTitle} ${pageIndex}")
        },
        text = {
            if (bitmap != null) {
                // Fit keeps the whole page visible, scaled down within the full width and a height
                // of at most 460 dp.
                Image(
                    bitmap = bitmap,
                    contentDescription = "${strings.pagePreviewTitle} $pageIndex",
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 460.dp)
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Fit
                )
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = MaterialTheme.colorScheme.surfaceContainer
    )
}


// ---------------------------------------------------------------------------
// CREATE STUDY PDF
// ---------------------------------------------------------------------------

@Composable
fun CreateStudyPdfDialog(
    title: String,
    body: String,
    isGenerating: Boolean,
    strings: LabStrings,
    color: Color,
    onUpdateFields: (String?, String?) -> Unit,
    onGenerate: () -> Unit,
    onDismiss: () -> Unit
) {
    // A form for a study PDF whose title and body are owned by the caller. Generate is enabled
    // only when the body is non-blank and no generation is running, which blocks a second tap
    // during generation. The title may be left empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onGenerate,
                enabled = body.isNotBlank() && !isGenerating,
                colors = ButtonDefaults.buttonColors(containerColor = color)
            ) {
                Text(strings.createPdfActionLabel)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(strings.closeLabel)
            }
        },
        title = { Text(strings.createPdfTitle) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The title edit passes null for the body, so the callback can tell which of the
                // two fields changed.
                OutlinedTextField(
                    value = title,
                    onValueChange = { onUpdateFields(it, null) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(strings.createPdfTitleHint) },
                    singleLine = true
                )
                // The body edit passes null for the title. The field grows from four to eight
                // lines, and longer text scrolls inside it.
                OutlinedTextField(
                    value = body,
                    onValueChange = { onUpdateFields(null, it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(strings.createPdfBodyHint) },
                    minLines = 4,
                    maxLines = 8
                )
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = MaterialTheme.colorScheme.surfaceContainer
    )
}
