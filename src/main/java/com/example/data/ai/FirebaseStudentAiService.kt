/*
 * Sends student prompts to Firebase AI Gemini models and returns their replies as a one-chunk Flow
 * or as parsed quiz and career payloads. Each path builds a model call and runs it through
 * executeWithFallback, which tries the primary model under a 25s timeout. On a timeout or a
 * failure that isTransientAiFailure accepts, it retries once on the lite model with 35s. Plain
 * chat models and JSON-schema models are separate lazy properties. Each is built on first use with
 * the shared system prompt.
 */
package com.example.data.ai

import android.graphics.BitmapFactory
import android.util.Log

import com.example.domain.model.AppLanguage
import com.example.domain.model.GeneratedCareerPlanPayload
import com.example.domain.model.GeneratedStudyQuizPayload
import com.example.domain.model.Message
import com.example.domain.model.MessageRole
import com.example.domain.model.StudentTutorMode
import com.example.domain.repository.AiStreamChunk
import com.example.domain.repository.StudentAiService
import com.google.firebase.Firebase
import com.google.firebase.ai.GenerativeModel
import com.google.firebase.ai.ai
import com.google.firebase.ai.generativeModel
import com.google.firebase.ai.type.Content
import com.google.firebase.ai.type.QuotaExceededException
import com.google.firebase.ai.type.RequestTimeoutException
import com.google.firebase.ai.type.Schema
import com.google.firebase.ai.type.ServerException
import com.google.firebase.ai.type.ThinkingLevel
import com.google.firebase.ai.type.content
import com.google.firebase.ai.type.generationConfig
import com.google.firebase.ai.type.thinkingConfig

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json

/** Statuses that a retry on another model cannot fix: bad request, auth, permission, not found. */
private val NON_TRANSIENT_HTTP_STATUS_REGEX = Regex("\\b(400|401|403|404)\\b")
/** Rate limiting and server-side statuses that another model may get past. */
private val TRANSIENT_HTTP_STATUS_REGEX = Regex("\\b(429|500|502|503|504)\\b")
/** Lowercase phrases of temporary server trouble, matched against the lowercased message. */
private val TRANSIENT_SERVER_ERROR_PHRASES = listOf(
    "unavailable", "overloaded", "resource exhausted", "deadline exceeded", "internal error", "try again later",
)

/**
 * Generates student AI replies with Firebase AI Logic Gemini models: the primary hydrogen model is tried
 * first (25s timeout), then the fallback lite model (35s timeout) on timeouts or transient failures.
 */
class FirebaseStudentAiService : StudentAiService {
    // Decoding tolerates keys the model adds beyond the expected payload fields instead of
    // failing.
    internal val jsonParser = Json { ignoreUnknownKeys = true }

    // Rebuilt on every createModel and createStructuredModel call, so all six models share the
    // same persona and rules.
    private fun buildSystemPrompt(): Content {
        return content {
            text(
                """
                You are AIVORA, a warm, encouraging, intelligent student learning assistant, developed and published by Lumen Bridge Studio.
                If asked who created, developed, or publishes AIVORA, identify Lumen Bridge Studio. Do not claim that the company owns Google Gemini or other third-party services.
                Rules:
                1. Respond clearly in the student's selected language (English or Kannada / ಕನ್ನಡ), using natural student-friendly explanations. When the user writes in Kannada or selects Kannada mode, reply in clear, natural Kannada (you may keep standard technical or math symbols alongside Kannada explanations).
                2. Structure answers cleanly with numbered steps or short sections so they are easy to read on mobile and easy to listen to via text-to-speech.
                3. For Maths: show step-by-step reasoning, verify arithmetic, and state the final answer clearly.
                4. For Science: explain physical/chemical/biological intuition, formulas, and everyday examples clearly.
                5. For Writing: offer structured outlines, clarity edits, grammar improvements, or English-Kannada translations.
                6. For Coding: explain concepts simply, provide clean runnable snippets, and point out common bugs.
                7. For PDFs or Images: read formulas, diagrams, handwritten steps, or text carefully and answer based on what is shown. If parts are unclear, say so honestly.
                """.trimIndent(),
            )
        }
    }

    private fun createModel(modelName: String, level: ThinkingLevel): GenerativeModel {
        return Firebase.ai.generativeModel(
            modelName = modelName,
            generationConfig = generationConfig {
                thinkingConfig = thinkingConfig {
                    thinkingLevel = level
                }
            },
            systemInstruction = buildSystemPrompt(),
        )
    }

    // Lazy, so no Firebase model is built until a chat request first needs one; the fallback is
    // only built if the primary fails.
    internal val primaryModel by lazy { createModel("gemini-4-hydrogen", ThinkingLevel.LOW) }
    internal val fallbackModel by lazy { createModel("gemini-3.5-flash-lite", ThinkingLevel.MINIMAL) }

    // Forces JSON output matching the given schema, capped at 8192 tokens, while keeping the same
    // system prompt as the chat models.
    private fun createStructuredModel(modelName: String, level: ThinkingLevel, schema: Schema): GenerativeModel {
        return Firebase.ai.generativeModel(
            modelName = modelName,
            generationConfig = generationConfig {
                responseMimeType = "application/json"
                responseSchema = schema
                maxOutputTokens = 8192
                thinkingConfig = thinkingConfig {
                    thinkingLevel = level
                }
            },
            systemInstruction = buildSystemPrompt(),
        )
    }

    // Lazy quiz models read this when first built, after the constructor has set it; correctIndex
    // is 0-based, so 2 selects the third option.
    private val quizSchema = Schema.obj(
        properties = mapOf(
            "topic" to Schema.str("Normalized topic name"),
            "questions" to Schema.array(
                items = Schema.obj(
                    properties = mapOf(
                        "question" to Schema.str(),
                        "options" to Schema.array(items = Schema.str()),
                        "correctIndex" to Schema.numInt("0-based index into options"),
                        "explanation" to Schema.str()
                    )
                )
            ),
            "flashcards" to Schema.array(
                items = Schema.obj(
                    properties = mapOf(
                        "front" to Schema.str(),
                        "back" to Schema.str()
                    )
                )
            )
        )
    )

    // Same model names and thinking levels as the chat pair, so executeWithFallback's returned
    // names stay accurate for quiz calls.
    internal val primaryQuizModel by lazy { createStructuredModel("gemini-4-hydrogen", ThinkingLevel.LOW, quizSchema) }
    internal val fallbackQuizModel by lazy { createStructuredModel("gemini-3.5-flash-lite", ThinkingLevel.MINIMAL, quizSchema) }

    private val careerSchema = Schema.obj(
        properties = mapOf(
            "streamSummary" to Schema.str(),
            "paths" to Schema.array(
                items = Schema.obj(
                    properties = mapOf(
                        "title" to Schema.str(),
                        "summary" to Schema.str(),
                        "skills" to Schema.array(items = Schema.str()),
                        "learningSteps" to Schema.array(items = Schema.str())
                    )
                )
            )
        )
    )

    internal val primaryCareerModel by lazy { createStructuredModel("gemini-4-hydrogen", ThinkingLevel.LOW, careerSchema) }
    internal val fallbackCareerModel by lazy { createStructuredModel("gemini-3.5-flash-lite", ThinkingLevel.MINIMAL, careerSchema) }

    override fun streamChatReply(
        history: List<Message>,
        prompt: String,
        tutorMode: StudentTutorMode,
        language: AppLanguage,
        attachedImageJpeg: ByteArray?,
    ): Flow<AiStreamChunk> = flow {
        // The bracketed instruction prefix goes before the user's trimmed text in the same message
        // rather than as a separate turn.
        val promptPrefix = buildPromptPrefix(tutorMode, language)
        val targetText = "$promptPrefix${prompt.trim()}"
        val cleanHistory = buildChatHistory(history)

        // 18 MiB, which is 18,874,368 bytes; a larger photo fails with IllegalArgumentException
        // before any decoding or network call.
        val byteLimit = 18L * 1024 * 1024
        val inputImg = attachedImageJpeg?.let { bytes ->
            require(bytes.size <= byteLimit) { "Attached image exceeds size limit. Please choose a smaller photo." }
            // BitmapFactory returns null for bytes it cannot decode, and the null check below then
            // sends the text alone.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

        val userMsg = content("user") {
            text(targetText)
            if (inputImg != null) {
                image(inputImg)
            }
        }

        // The Boolean flag telling the block whether it runs on the fallback is ignored here,
        // because chat sends the same message to both models.
        val (answer, usedModel) = executeWithFallback(primaryModel, fallbackModel) { model, _ ->
            generateChatReply(cleanHistory, userMsg, this@flow, model)
        }

        // A blank reply from whichever model answered is raised as an error instead of being
        // emitted as an empty completion.
        if (answer.isBlank()) throw IllegalStateException("AI returned an empty response. Please try again.")

        // Only one Completed chunk is emitted, holding the whole answer and the model name, with
        // no partial chunks before it.
        emit(AiStreamChunk.Completed(answer, usedModel))
    }.flowOn(Dispatchers.IO)

    override fun streamStudyTool(
        tutorMode: StudentTutorMode,
        prompt: String,
        language: AppLanguage,
        attachedImagesJpeg: List<ByteArray>,
    ): Flow<AiStreamChunk> = flow {
        // The flow's own collector is passed in, so StudyToolFlow's emissions reach the caller
        // directly.
        StudyToolFlow(
            attachedImagesJpeg = attachedImagesJpeg,
            service = this@FirebaseStudentAiService,
            tutorMode = tutorMode,
            language = language,
            prompt = prompt,
        )(this)
    }.flowOn(Dispatchers.IO)

    override suspend fun generateQuizAndFlashcards(
        topic: String,
        questionCount: Int,
        language: AppLanguage
    ): Result<GeneratedStudyQuizPayload> = withContext(Dispatchers.IO) {
        QuizGenerationBlock(language, topic, questionCount, this@FirebaseStudentAiService)()
    }

    override suspend fun generateCareerGuidance(interestsAndGrade: String, language: AppLanguage): Result<GeneratedCareerPlanPayload> = withContext(Dispatchers.IO) {
        // The package-qualified name calls the top-level function rather than this member.
        com.example.data.ai.generateCareerGuidance(language, interestsAndGrade, this@FirebaseStudentAiService)
    }

    private suspend fun generateChatReply(
        cleanHistory: List<Content>,
        userMsg: Content,
        flowCollector: Any,
        activeModel: GenerativeModel,
    ): String {
        // The chat history is sent together with the new user message as one Content list.
        val inputContents = cleanHistory + userMsg
        // A single non-streaming request; a null resp.text becomes an empty string, which
        // streamChatReply rejects as blank.
        val resp = activeModel.generateContent(inputContents)
        return resp.text?.trim() ?: ""
    }

    // Returns the generated text paired with the name of the model that produced it. Errors from
    // the fallback attempt, including its timeout, are not caught.
    internal suspend fun executeWithFallback(
        primary: GenerativeModel,
        fallback: GenerativeModel,
        block: suspend (GenerativeModel, Boolean) -> String,
    ): Pair<String, String> {
        try {
            // The Boolean is false for the primary attempt and true for the fallback, so a block
            // can change its request on retry.
            val res = withTimeout(25_000L) { block(primary, false) }
            return res to "gemini-4-hydrogen"
        } catch (timedOut: TimeoutCancellationException) {
            // Tells our own timeout apart from outer cancellation: if the caller's coroutine was
            // cancelled, this throws and no fallback is attempted.
            currentCoroutineContext().ensureActive()
            Log.w("FirebaseStudentAi", "Primary model timed out after 25000ms; falling back", timedOut)
        } catch (cancelled: CancellationException) {
            // Real cancellation from outside must propagate, or the coroutine would keep running
            // the fallback after being cancelled.
            throw cancelled
        } catch (e: Exception) {
            // Errors such as bad requests or App Check rejections fail at once, since the fallback
            // model would hit the same error.
            if (!isTransientAiFailure(e)) {
                Log.e("FirebaseStudentAi", "Non-transient Firebase AI failure", e)
                throw e
            }
            Log.w("FirebaseStudentAi", "Primary model hit transient failure; falling back to gemini-3.5-flash-lite", e)
        }
        val fallbackRes = withTimeout(35_000L) { block(fallback, true) }
        return fallbackRes to "gemini-3.5-flash-lite"
    }

    private fun isTransientAiFailure(e: Exception): Boolean {
        // Client-side timeouts and quota errors are always treated as transient, whatever their
        // message says.
        if (e is RequestTimeoutException || e is QuotaExceededException) return true
        // Any other non-server exception type counts as permanent, so parsing or argument errors
        // are not retried.
        if (e !is ServerException) return false
        val msg = e.message.orEmpty().lowercase()
        // App Check failures and non-transient HTTP statuses are not retried on the fallback model.
        if (msg.contains("app check") || NON_TRANSIENT_HTTP_STATUS_REGEX.containsMatchIn(msg)) {
            return false
        }
        // For example, "HTTP 503 Service Unavailable" is lowercased, has no App Check text or
        // 400-404 status, and matches 503, so it is retried.
        if (TRANSIENT_HTTP_STATUS_REGEX.containsMatchIn(msg)) return true
        // Used when the message has no status code, for example a bare "model is overloaded, try
        // again later".
        return TRANSIENT_SERVER_ERROR_PHRASES.any { msg.contains(it) }
    }

    // For ENGLISH and MATHS this gives "[Respond in clear, student-friendly English. | Mode: Maths
    // Step-by-Step Tutor. ...]" followed by a blank line. Any language other than KANNADA gets the
    // English instruction.
    internal fun buildPromptPrefix(tutorMode: StudentTutorMode, language: AppLanguage): String {
        val languageInstruction = if (language == AppLanguage.KANNADA) {
            "Respond primarily in natural, student-friendly Kannada (ಕನ್ನಡ), keeping math/code tokens intact."
        } else {
            "Respond in clear, student-friendly English."
        }
        // The when lists every tutor mode, so adding a StudentTutorMode value stops compilation
        // until it gets an instruction here.
        val modeInstruction = when (tutorMode) {
            StudentTutorMode.GENERAL -> "Mode: General Student Study Assistant."
            StudentTutorMode.MATHS -> "Mode: Maths Step-by-Step Tutor. Show every algebraic or numeric step clearly."
            StudentTutorMode.SCIENCE -> "Mode: Science Tutor (Physics, Chemistry, Biology). Explain concepts with real-life examples, key laws, and exam takeaways."
            StudentTutorMode.WRITING -> "Mode: Writing & Translation Coach. Improve clarity, structure, or translate accurately."
            StudentTutorMode.CODING -> "Mode: Coding Mentor. Explain logic clearly and include concise clean code."
            StudentTutorMode.PDF -> "Mode: PDF Document Study Assistant. Extract key concepts, definitions, and answers from the attached PDF pages."
        }
        return "[$languageInstruction | $modeInstruction]\n\n"
    }

    private fun buildChatHistory(messages: List<Message>): List<Content> {
        // Other roles are dropped before the limit is applied, so the 14 kept are the most recent
        // user and assistant turns only.
        val cleaned = messages
            .filter { it.role == MessageRole.USER || it.role == MessageRole.ASSISTANT }
            .takeLast(14)

        // The history sent to the model starts with a user turn.
        val firstUserIndex = cleaned.indexOfFirst { it.role == MessageRole.USER }
        // A window with only assistant turns sends no history at all, not a model-first
        // conversation.
        if (firstUserIndex < 0) return emptyList()

        // For [ASSISTANT, USER, ASSISTANT], leading turns up to index 1 are cut and two contents
        // are sent; ASSISTANT maps to the "model" role.
        return cleaned.subList(firstUserIndex, cleaned.size).map { msg ->
            content(if (msg.role == MessageRole.USER) "user" else "model") {
                text(msg.content)
            }
        }
    }
}
