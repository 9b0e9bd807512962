/*
 * Builds a quiz prompt for the topic and language and runs it through executeWithFallback on the
 * quiz models. The JSON reply is decoded into a GeneratedStudyQuizPayload, and every error except
 * cancellation becomes a failed Result.
 */
package com.example.data.ai

import android.util.Log
import com.example.domain.model.AppLanguage
import com.example.domain.model.GeneratedStudyQuizPayload
import java.util.concurrent.CancellationException

internal class QuizGenerationBlock(
    private val language: AppLanguage,
    private val topic: String,
    private val questionCount: Int,
    private val service: FirebaseStudentAiService,
) {
    suspend operator fun invoke(): Result<GeneratedStudyQuizPayload> {
        return try {
            // Kannada gets its own writing rule, and every other language uses the English rule.
            val languageRule = if (language == AppLanguage.KANNADA) {
                "Write all questions, options, explanations, and flashcards in natural Kannada (ಕನ್ನಡ) with clear technical terms."
            } else {
                "Write all questions, options, explanations, and flashcards in clear student-friendly English."
            }

            val quizPrompt = """
                Create an interactive student study set for topic: "$topic".
                Generate exactly $questionCount multiple-choice quiz questions (each with 4 clear options, correctIndex 0..3, and a concise explanation) and 4 concise revision flashcards (front & back).
                $languageRule
            """.trimIndent()

            val quizAttempt = generateQuizAndFlashcardsStep(quizPrompt)
            // The second value, which StudyToolFlow treats as the response source, is ignored
            // here.
            val (rawJson, _) = service.executeWithFallback(service.primaryQuizModel, service.fallbackQuizModel, quizAttempt)
            // A blank reply fails here without decoding. Malformed JSON throws from
            // decodeFromString and is caught below.
            if (rawJson.isBlank()) {
                Result.failure(IllegalStateException("Empty quiz response received."))
            } else {
                val decoded = service.jsonParser.decodeFromString<GeneratedStudyQuizPayload>(rawJson)
                Result.success(decoded)
            }
        } catch (exception: Exception) {
            // Cancellation is rethrown so the calling coroutine still cancels instead of receiving
            // a failed Result.
            if (exception is CancellationException) throw exception
            Log.e("FirebaseStudentAi", "Quiz generation failed", exception)
            Result.failure(exception)
        }
    }
}
