/*
 * Runs the student AI service from a real AivoraAppContainer. It checks the chunk shapes of the
 * chat and study-tool streams, the decoded quiz and career results, and the rejection of oversized
 * attachments. Each flow is collected with toList inside runBlocking, so an error the flow throws
 * surfaces from toList.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import com.example.di.AivoraAppContainer
import com.example.domain.model.AppLanguage
import com.example.domain.model.Message
import com.example.domain.model.MessageRole
import com.example.domain.model.StudentTutorMode
import com.example.domain.repository.AiStreamChunk
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiServiceTest {
    private val service = AivoraAppContainer(ApplicationProvider.getApplicationContext()).studentAiService
    /**
     * 18 × 1024 × 1024 + 1 = 18,874,369 bytes, one byte past that size. Only the length matters to
     * these cases.
     */
    private val overLimit = ByteArray(18 * 1024 * 1024 + 1)

    @Test
    fun chatReplyEndsInOneCompletedNamingTheModel() = runBlocking {
        val history = listOf(
            Message(conversationId = 1, role = MessageRole.USER, content = "Hi"),
            Message(conversationId = 1, role = MessageRole.ASSISTANT, content = "Hello!"),
        )
        val chunks = service.streamChatReply(history, "Explain photosynthesis", StudentTutorMode.SCIENCE, AppLanguage.ENGLISH).toList()

        // single() fails unless the chat reply yields exactly one chunk, so this path emits no
        // Delta chunks before its Completed.
        val completed = chunks.single() as AiStreamChunk.Completed
        assertEquals("gemini-4-hydrogen", completed.modelUsed)
        assertTrue(completed.fullText, completed.fullText.contains("photosynthesis"))
    }

    @Test
    fun studyToolStreamsDeltasThenOneCompleted() = runBlocking {
        val chunks = service.streamStudyTool(StudentTutorMode.GENERAL, "Summarise the water cycle", AppLanguage.ENGLISH).toList()

        // Every chunk but the last is cast to Delta, so a Completed or other chunk earlier in the
        // stream fails with a ClassCastException.
        val deltas = chunks.dropLast(1).map { it as AiStreamChunk.Delta }
        val completed = chunks.last() as AiStreamChunk.Completed
        assertTrue(deltas.isNotEmpty())
        // The last delta's accumulatedText equals the full text, which shows each delta carries
        // the running total, not just a fragment.
        assertEquals(completed.fullText, deltas.last().accumulatedText)
        assertTrue(completed.fullText.contains("water cycle"))
        assertEquals("gemini-4-hydrogen", completed.modelUsed)
    }

    @Test
    fun quizAndCareerDecodeTheirJsonAnswers() = runBlocking {
        // getOrThrow rethrows a failed Result, so a decode failure fails the test with its own
        // cause.
        val quiz = service.generateQuizAndFlashcards("Newton's laws", 3, AppLanguage.ENGLISH).getOrThrow()
        assertEquals("Newton's laws", quiz.topic)
        assertEquals(3, quiz.questions.size)
        // Every decoded correctIndex must point inside its own options list.
        assertTrue(quiz.questions.all { it.correctIndex in it.options.indices })

        val career = service.generateCareerGuidance("Grade 10, loves robotics", AppLanguage.ENGLISH).getOrThrow()
        assertEquals("Grade 10, loves robotics", career.streamSummary)
        assertEquals(3, career.paths.size)
    }

    @Test
    fun attachmentsOverTheLimitFailWithTheCodesMessage() = runBlocking {
        // The size error is thrown while the flow is collected, so runCatching wraps toList and
        // not only the call.
        val chatError = runCatching {
            service.streamChatReply(emptyList(), "What is this?", StudentTutorMode.GENERAL, AppLanguage.ENGLISH, overLimit).toList()
        }.exceptionOrNull()
        assertEquals("Attached image exceeds size limit. Please choose a smaller photo.", chatError?.message)

        val toolError = runCatching {
            // The study tool takes a list of page byte arrays, and a single oversized page is
            // enough to trigger the PDF message.
            service.streamStudyTool(StudentTutorMode.PDF, "Summarise", AppLanguage.ENGLISH, listOf(overLimit)).toList()
        }.exceptionOrNull()
        assertEquals("Attached PDF pages exceed the 18 MB limit. Please try a shorter PDF.", toolError?.message)
    }
}
