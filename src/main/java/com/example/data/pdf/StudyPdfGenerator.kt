/*
 * Renders a title, optional subtitle and body text into an A4-sized PDF in the app cache and
 * returns a content URI for it, wrapped in a Result. createStudyPdf runs on the IO dispatcher and
 * checks its input. It then wraps the body into lines with wrapParagraphs and lays those lines out
 * page by page. The first page gets a full header, and later pages get a short running header. Any
 * thrown error, including the blank-body check, becomes a failed Result, and the PdfDocument is
 * closed on every path.
 */
package com.example.data.pdf

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StudyPdfGenerator(private val context: Context) {
    suspend fun createStudyPdf(
        title: String,
        subtitle: String,
        body: String
    ): Result<Uri> = withContext(Dispatchers.IO) {
        runCatching {
            val safeTitle = title.trim().ifBlank { "AIVORA Study Sheet" }
            val safeContent = body.trim()
            if (safeContent.isBlank()) {
                throw IllegalArgumentException("Content cannot be empty when creating a PDF.")
            }

            val exportDir = File(context.cacheDir, "pdfs").apply { mkdirs() }
            // Every character outside letters, digits, dot, underscore and hyphen becomes an
            // underscore, and the result is cut to 40 characters, so "Bio: Ch 2" becomes
            // "Bio__Ch_2". The millisecond suffix keeps repeated exports of one title apart.
            val sanitizedName = safeTitle.replace(Regex("[^A-Za-z0-9._-]"), "_").take(40)
            val outputFile = File(
                exportDir,
                "${sanitizedName.ifBlank { "study_notes" }}_${System.currentTimeMillis()}.pdf"
            )

            // 595 by 842 points is the A4 page size in PDF units.
            val pageWidth = 595
            val pageHeight = 842
            val margin = 44f
            // A 44-point margin on each side leaves a text area of 507 by 754 points.
            val usableWidth = pageWidth - (margin * 2)
            val usableHeight = pageHeight - (margin * 2)

            val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.rgb(12, 34, 72)
                textSize = 18f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            }
            val subtitlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.rgb(74, 96, 130)
                textSize = 10.5f
            }
            val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.rgb(30, 35, 45)
                textSize = 11.5f
            }
            val divider = Paint().apply {
                color = Color.rgb(0, 170, 210)
                strokeWidth = 1.5f
            }

            // The body is wrapped once up front, so the page loop only walks a flat list of
            // ready-to-draw lines.
            val normalizedLines = wrapParagraphs(
                text = safeContent,
                paint = bodyPaint,
                maxWidth = usableWidth
            )

            val document = PdfDocument()
            try {
                var pageNumber = 1
                var lineIndex = 0

                while (lineIndex < normalizedLines.size || pageNumber == 1) {
                    val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
                    val page = document.startPage(pageInfo)
                    val canvas = page.canvas
                    // cursorY is the text baseline, and the first header line sits at 78.
                    var cursorY = margin + 34f

                    if (pageNumber == 1) {
                        val timestamp = DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM,
                            DateFormat.SHORT
                        ).format(Date())

                        canvas.drawText("AIVORA • Your Intelligence Universe", margin, margin + 12f, subtitlePaint)
                        // The title is capped at three wrapped lines, 20 points apart, and any
                        // further lines are dropped.
                        wrapParagraphs(safeTitle, titlePaint, usableWidth).take(3).forEach { titleLine ->
                            canvas.drawText(titleLine, margin, cursorY, titlePaint)
                            cursorY += 20f
                        }
                        canvas.drawText(
                            buildList {
                                if (subtitle.isNotBlank()) add(subtitle)
                                add(timestamp)
                            }.joinToString(" • "),
                            margin,
                            cursorY,
                            subtitlePaint
                        )
                        cursorY += 10f
                        canvas.drawLine(margin, cursorY, pageWidth - margin, cursorY, divider)
                        cursorY += 22f
                    } else {
                        // Titles longer than 48 characters become their first 45 plus "...", which
                        // is 48 characters in total.
                        val shortTitle = if (safeTitle.length > 48) safeTitle.take(45) + "..." else safeTitle
                        canvas.drawText(
                            "$shortTitle (Page $pageNumber)",
                            margin,
                            margin + 12f,
                            subtitlePaint
                        )
                    }

                    val lineHeight = 16.5f
                    // Lines are drawn while the baseline is at most 778 (44 + 754 - 20), which
                    // keeps them clear of the footer. A later page starts at 78 and steps by 16.5,
                    // so it holds 43 lines, the last one at 771.
                    while (lineIndex < normalizedLines.size && cursorY <= margin + usableHeight - 20f) {
                        val currentLine = normalizedLines[lineIndex]
                        // Empty entries from blank input lines draw nothing but still advance the
                        // cursor, so paragraph gaps survive.
                        if (currentLine.isNotEmpty()) {
                            canvas.drawText(currentLine, margin, cursorY, bodyPaint)
                        }
                        cursorY += lineHeight
                        lineIndex++
                    }

                    // The footer baseline is at x 509 and y 820, inside the bottom margin.
                    canvas.drawText(
                        "Page $pageNumber",
                        pageWidth - margin - 42f,
                        pageHeight - margin + 22f,
                        subtitlePaint
                    )
                    document.finishPage(page)
                    pageNumber++

                    if (lineIndex >= normalizedLines.size) break
                }

                // Writing happens only after every page has been finished.
                outputFile.outputStream().use { stream -> document.writeTo(stream) }
            } finally {
                document.close()
            }

            // getUriForFile throws if no provider path covers this file, and runCatching turns
            // that into a failed Result.
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                outputFile
            )
        }
    }

    /**
     * Splits the text on newlines and greedily packs the words of each paragraph into lines no
     * wider than maxWidth, as measured with the given paint.
     */
    private fun wrapParagraphs(
        text: String,
        paint: Paint,
        maxWidth: Float
    ): List<String> {
        val output = mutableListOf<String>()
        text.split("\n").forEach { paragraph ->
            if (paragraph.isBlank()) {
                // A blank paragraph yields one empty line, so vertical spacing in the input is
                // kept.
                output.add("")
                return@forEach
            }

            // Splitting on runs of whitespace collapses repeated spaces and tabs into single
            // spaces in the output.
            val words = paragraph.trim().split(Regex("\\s+"))
            var currentLine = StringBuilder()

            words.forEach { word ->
                val proposal = if (currentLine.isEmpty()) word else "${currentLine} $word"
                // The word joins the current line only if the combined measured width still fits.
                if (paint.measureText(proposal) <= maxWidth) {
                    currentLine = StringBuilder(proposal)
                } else {
                    if (currentLine.isNotEmpty()) {
                        output.add(currentLine.toString())
                    }
                    // A single word wider than a line is split into chunks that fit.
                    if (paint.measureText(word) > maxWidth) {
                        var start = 0
                        while (start < word.length) {
                            // breakText counts how many characters from start fit in maxWidth.
                            // Forcing at least one keeps the loop moving even when a single glyph
                            // is wider than the line.
                            val charsFit = paint.breakText(word, start, word.length, true, maxWidth, null)
                                .coerceAtLeast(1)
                            val end = start + charsFit
                            output.add(word.substring(start, end))
                            start = end
                        }
                        // Each chunk becomes its own line, even a short last chunk, and the next
                        // word starts a fresh line.
                        currentLine = StringBuilder()
                    } else {
                        currentLine = StringBuilder(word)
                    }
                }
            }
            // Flushes the last partly filled line of the paragraph.
            if (currentLine.isNotEmpty()) output.add(currentLine.toString())
        }
        return output
    }
}
