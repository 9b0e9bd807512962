/*
 * Builds a career-guidance prompt, runs it through the service's primary/fallback models, and
 * decodes the text as JSON into GeneratedCareerPlanPayload. A blank reply or a thrown error
 * becomes a failed Result; only cancellation escapes.
 */
package com.example.data.ai

import android.util.Log

import com.example.domain.model.AppLanguage
import com.example.domain.model.GeneratedCareerPlanPayload

import java.util.concurrent.CancellationException

suspend fun generateCareerGuidance(language: AppLanguage, interestsAndGrade: String, service: FirebaseStudentAiService): Result<GeneratedCareerPlanPayload> {
    return try {
        // Any language other than KANNADA gets the English instruction.
        val langDirection = if (language == AppLanguage.KANNADA) {
            "Respond in natural, encouraging Kannada (ಕನ್ನಡ) with relevant career and skill names."
        } else {
            "Respond in clear, encouraging English tailored to Indian and global student opportunities."
        }

        // interestsAndGrade is inserted verbatim inside quotes.
        val prompt = """
                Provide practical career guidance for a student with profile/interests: "$interestsAndGrade".
                Provide a brief streamSummary and 3 well-structured career paths. Each path must include title, concise summary, 4-5 key skills to build, and 4 actionable step-by-step learning milestones.
                $langDirection
            """.trimIndent()

        val primary = service.primaryCareerModel
        val fallback = service.fallbackCareerModel

        // Only the text half of the returned pair is used.
        val (resultStr, _) = service.executeWithFallback(primary, fallback, generateCareerGuidanceStep(prompt))

        if (resultStr.isNotBlank()) {
            // Malformed JSON throws here and becomes a logged failure below.
            val payload: GeneratedCareerPlanPayload = service.jsonParser.decodeFromString(resultStr)
            Result.success(payload)
        } else {
            // Returned directly, so this failure is not logged.
            Result.failure(IllegalStateException("Empty career guidance response received."))
        }
    } catch (e: Exception) {
        // Rethrown so cancellation stops the caller instead of becoming a failed Result.
        if (e is CancellationException) throw e
        Log.e("FirebaseStudentAi", "Career guidance generation failed", e)
        Result.failure(e)
    }
}
