/*
 * Contract for the AI features: chat replies and study tools stream as Flows of AiStreamChunk,
 * while career guidance and quiz generation each return one payload in a Result.
 */
package com.example.domain.repository

import com.example.domain.model.AppLanguage
import com.example.domain.model.GeneratedCareerPlanPayload
import com.example.domain.model.GeneratedStudyQuizPayload
import com.example.domain.model.Message
import com.example.domain.model.StudentTutorMode
import kotlinx.coroutines.flow.Flow

interface StudentAiService {
    /**
     * Takes at most one JPEG image as bytes; it is null when the caller passes none.
     */
    fun streamChatReply(
        history: List<Message>,
        prompt: String,
        tutorMode: StudentTutorMode,
        language: AppLanguage,
        attachedImageJpeg: ByteArray? = null
    ): Flow<AiStreamChunk>

    /**
     * Unlike chat, this takes a list of JPEG images, which is empty by default.
     */
    fun streamStudyTool(
        tutorMode: StudentTutorMode,
        prompt: String,
        language: AppLanguage,
        attachedImagesJpeg: List<ByteArray> = emptyList()
    ): Flow<AiStreamChunk>

    /**
     * Suspends for the whole answer instead of streaming, and gives a Result holding a
     * GeneratedCareerPlanPayload.
     */
    suspend fun generateCareerGuidance(
        interestsAndGrade: String,
        language: AppLanguage
    ): Result<GeneratedCareerPlanPayload>

    /**
     * questionCount is passed with the topic and language, and the payload comes back in a Result.
     */
    suspend fun generateQuizAndFlashcards(
        topic: String,
        questionCount: Int,
        language: AppLanguage
    ): Result<GeneratedStudyQuizPayload>
}
