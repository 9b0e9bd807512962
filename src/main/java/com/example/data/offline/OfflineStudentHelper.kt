/*
 * Supplies offline fallbacks for a study app: a token search over locally held notes, saved
 * answers and conversation titles, a calculator and quadratic solver that return display strings,
 * and fixed bilingual study cards, a starter quiz and career plans chosen by AppLanguage.
 * evaluateExpression normalises typed text, hands it to the private recursive-descent
 * MathExpressionParser, and passes the resulting Double through formatNumber, which solveQuadratic
 * also uses for every number it prints. Apart from the fixed card list and each parser instance's
 * own cursor, nothing holds state, so the public functions can be called in any order.
 */
package com.example.data.offline

import com.example.domain.model.AppLanguage
import com.example.domain.model.CareerSuggestionItem
import com.example.domain.model.Conversation
import com.example.domain.model.FlashcardItem
import com.example.domain.model.GeneratedCareerPlanPayload
import com.example.domain.model.GeneratedStudyQuizPayload
import com.example.domain.model.Note
import com.example.domain.model.OfflineSearchMatch
import com.example.domain.model.OfflineSourceType
import com.example.domain.model.OfflineStudyCard
import com.example.domain.model.QuizQuestionItem
import com.example.domain.model.SavedAnswer
import com.example.domain.model.StudyLabTab
import java.util.Locale
import kotlin.math.E
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Singleton with no mutable fields of its own; every language switch below picks Kannada content
 * for KANNADA and English for any other value.
 */
object OfflineStudentHelper {

    /**
     * Finds items whose text contains every query token as a substring, ignoring case, so word
     * order and partial words both match: the query " Quad ROOTS " becomes the tokens quad and
     * roots and matches a note titled "Quadratic roots". Results are not ranked; they keep source
     * order, with notes first, then saved answers, then conversations.
     */
    fun searchLocalVault(
        query: String,
        notes: List<Note>,
        savedAnswers: List<SavedAnswer>,
        conversations: List<Conversation>
    ): List<OfflineSearchMatch> {
        // Trimming and lowercasing once lets each token be compared with the lowercased text
        // below. A blank query returns nothing, because an empty token list would make all() true
        // for every item.
        val normalizedQuery = query.trim().lowercase()
        if (normalizedQuery.isBlank()) return emptyList()
        // Splitting on runs of whitespace keeps doubled spaces from producing empty tokens; the
        // filter only guards, since a trimmed non-blank string yields none.
        val queryTokens = normalizedQuery.split(Regex("\\s+")).filter { it.isNotBlank() }

        val results = mutableListOf<OfflineSearchMatch>()

        notes.forEach { note ->
            val combined = "${note.title} ${note.content} ${note.tag}".lowercase()
            if (queryTokens.all { combined.contains(it) }) {
                // The snippet is the first 180 characters of the content with no ellipsis; the
                // subtitle is the tag with a leading hash, or the fixed label Note when the tag is
                // blank.
                results.add(
                    OfflineSearchMatch(
                        sourceType = OfflineSourceType.NOTE,
                        title = note.title,
                        snippet = note.content.take(180),
                        subtitle = if (note.tag.isNotBlank()) "#${note.tag}" else "Note"
                    )
                )
            }
        }

        // Saved answers are searched on question, answer and category, and the subtitle falls back
        // to "Saved Answer" when the category is blank.
        savedAnswers.forEach { saved ->
            val combined = "${saved.question} ${saved.answer} ${saved.category}".lowercase()
            if (queryTokens.all { combined.contains(it) }) {
                results.add(
                    OfflineSearchMatch(
                        sourceType = OfflineSourceType.SAVED_ANSWER,
                        title = saved.question,
                        snippet = saved.answer.take(180),
                        subtitle = saved.category.ifBlank { "Saved Answer" }
                    )
                )
            }
        }

        // Conversations match on their title alone, as no message text is searched; the snippet
        // names the module key and the subtitle upper-cases the language code.
        conversations.forEach { conv ->
            val combined = conv.title.lowercase()
            if (queryTokens.all { combined.contains(it) }) {
                results.add(
                    OfflineSearchMatch(
                        sourceType = OfflineSourceType.CHAT_MESSAGE,
                        title = conv.title,
                        snippet = "Cached conversation in ${conv.moduleKey}",
                        subtitle = conv.languageCode.uppercase()
                    )
                )
            }
        }

        // The cap of 12 is applied after all three passes, so when notes and saved answers already
        // supply 12 hits, conversation matches are dropped rather than interleaved.
        return results.take(12)
    }

    /**
     * Returns the formatted value, or a failure carrying the parser's or the domain check's
     * exception; nothing is thrown to the caller because Throwable is caught.
     */
    fun evaluateExpression(rawInput: String): Result<String> {
        // Typographic times, divide and minus signs become ASCII operators, spaces are removed,
        // and lowercasing lets "PI" or "Sqrt" resolve. Only the space character is stripped, so a
        // tab still reaches the parser and fails.
        val clean = rawInput.trim()
            .replace("×", "*")
            .replace("÷", "/")
            .replace("−", "-")
            .replace(" ", "")
            .lowercase()
        // Blank input after cleanup gets a usage hint instead of reaching the parser, where it
        // would fail as invalid syntax.
        if (clean.isBlank()) {
            return Result.failure(IllegalArgumentException("Enter a math expression, e.g. (12 + 8) * 3 / 4"))
        }
        return try {
            // A fresh parser per call, because its cursor is mutable and can be consumed only
            // once.
            val parser = MathExpressionParser(clean)
            val value = parser.parse()
            // The parser rejects out-of-domain division, modulo, roots and logs, but pow can still
            // yield infinity, as with 10^400 or 0^-1, or NaN, as with (-8)^(1/3); both become a
            // failure here.
            if (value.isNaN() || value.isInfinite()) {
                throw ArithmeticException("Undefined mathematical result")
            }
            Result.success(formatNumber(value))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Describes the roots of ax² + bx + c = 0 as text. Zero a falls back to the linear case, and
     * zero a and b together give a fixed message without looking at c.
     */
    fun solveQuadratic(a: Double, b: Double, c: Double): String {
        if (a == 0.0) {
            return if (b == 0.0) {
                "Not a valid equation (a = 0, b = 0)."
            } else {
                // bx + c = 0 gives x = -c / b; for b = 2 and c = 6 that is -3.
                val x = -c / b
                "Linear equation: x = ${formatNumber(x)}"
            }
        }
        // The discriminant picks the branch. Comparisons are exact, so a tiny non-zero d from
        // rounding selects two real roots or complex roots rather than the equal-root case.
        val d = b * b - 4 * a * c
        return when {
            d > 0 -> {
                // With a = 1, b = -5, c = 6: d = 1, so x₁ = (5 + 1) / 2 = 3 and x₂ = (5 − 1) / 2 =
                // 2.
                val x1 = (-b + sqrt(d)) / (2 * a)
                val x2 = (-b - sqrt(d)) / (2 * a)
                "Discriminant Δ = ${formatNumber(d)} (> 0)\nTwo real roots: x₁ = ${formatNumber(x1)}, x₂ = ${formatNumber(x2)}"
            }
            d == 0.0 -> {
                // Both roots coincide at -b / 2a; a = 1, b = -4, c = 4 gives d = 0 and x = 2.
                val x = -b / (2 * a)
                "Discriminant Δ = 0\nEqual real root: x = ${formatNumber(x)}"
            }
            else -> {
                // Negative d gives roots realPart ± imagPart·i. For example, a = 1, b = 2, c = 5
                // gives d = -16, a real part of -1 and an imaginary part of 4 / 2 = 2, printed as
                // -1 ± 2i.
                val realPart = -b / (2 * a)
                val imagPart = sqrt(-d) / (2 * a)
                "Discriminant Δ = ${formatNumber(d)} (< 0)\nComplex roots: ${formatNumber(realPart)} ± ${formatNumber(imagPart)}i"
            }
        }
    }

    /**
     * Prints values that are whole within 1e-9 without decimals, and others with at most six
     * fraction digits.
     */
    fun formatNumber(value: Double): String {
        // toLong truncates toward zero, so a value just below an integer misses this test. For
        // example, 2.9999999999 keeps toLong 2, fails the 1e-9 check, and is handled by the else
        // branch.
        val rounded = value.toLong()
        return if (Math.abs(value - rounded) < 1e-9) {
            rounded.toString()
        } else {
            // Locale.US fixes the decimal point so the trims work: trailing zeros go first and
            // then a bare point. So 2.5 becomes 2.500000 and then 2.5, while 2.9999999999 rounds
            // to 3.000000, then 3., then 3.
            String.format(Locale.US, "%.6f", value).trimEnd('0').trimEnd('.')
        }
    }

    // Local Starter Pack designed for instant runtime operations when completely offline
    private val offlineCards = listOf(
        OfflineStudyCard(
            id = "math_algebra",
            category = StudyLabTab.MATHS,
            titleEn = "Core Algebra & Quadratic Identities",
            titleKn = "ಬೀಜಗಣಿತದ ಪ್ರಮುಖ ಸೂತ್ರಗಳು",
            bodyEn = "(a + b)² = a² + 2ab + b²\n(a - b)² = a² - 2ab + b²\na² - b² = (a - b)(a + b)\nQuadratic Roots: x = (-b ± √(b² - 4ac)) / 2a",
            bodyKn = "(a + b)² = a² + 2ab + b²\n(a - b)² = a² - 2ab + b²\na² - b² = (a - b)(a + b)\nವರ್ಗ ಸಮೀಕರಣ ಮೂಲಗಳು: x = (-b ± √(b² - 4ac)) / 2a"
        ),
        OfflineStudyCard(
            id = "math_trig",
            category = StudyLabTab.MATHS,
            titleEn = "Trigonometry & Calculus Basics",
            titleKn = "ತ್ರಿಕೋನಮಿತಿ ಮತ್ತು ಕಲನಶಾಸ್ತ್ರ ಮೂಲಗಳು",
            bodyEn = "sin²θ + cos²θ = 1  |  1 + tan²θ = sec²θ\nd/dx(xⁿ) = n·xⁿ⁻¹  |  d/dx(sin x) = cos x\n∫xⁿ dx = xⁿ⁺¹/(n+1) + C  (n ≠ -1)",
            bodyKn = "sin²θ + cos²θ = 1  |  1 + tan²θ = sec²θ\nd/dx(xⁿ) = n·xⁿ⁻¹  |  d/dx(sin x) = cos x\n∫xⁿ dx = xⁿ⁺¹/(n+1) + C  (n ≠ -1)"
        ),
        OfflineStudyCard(
            id = "writing_essay",
            category = StudyLabTab.WRITING,
            titleEn = "5-Part Academic Essay Blueprint",
            titleKn = "5-ಹಂತದ ಪ್ರಬಂಧ ರಚನೆ ವಿಧಾನ",
            bodyEn = "1. Hook + Context + Thesis Statement\n2. Body Paragraph 1: Claim → Evidence → Explanation\n3. Body Paragraph 2: Supporting Point + Example\n4. Counterpoint & Rebuttal\n5. Synthesis Conclusion (Restate insight, no new facts)",
            bodyKn = "1. ಪೀಠಿಕೆ: ಆಕರ್ಷಕ ಆರಂಭ + ವಿಷಯದ ಹಿನ್ನೆಲೆ + ಮುಖ್ಯ ವಾದ\n2. ಭಾಗ 1: ಮುಖ್ಯ ಅಂಶ → ಪುರಾವೆ → ವಿವರಣೆ\n3. ಭಾಗ 2: ಪೂರಕ ಉದಾಹರಣೆ ಮತ್ತು ವಿಶ್ಲೇಷಣೆ\n4. ವಿಭಿನ್ನ ದೃಷ್ಟಿಕೋನ ಮತ್ತು ಸಮರ್ಥನೆ\n5. ಉಪಸಂಹಾರ: ಸಾರಾಂಶ ಮತ್ತು ಅಂತಿಮ ಸಂದೇಶ"
        ),
        OfflineStudyCard(
            id = "writing_kannada_notes",
            category = StudyLabTab.WRITING,
            titleEn = "Cornell Note-Taking Structure",
            titleKn = "ಕಾರ್ನೆಲ್ ಟಿಪ್ಪಣಿ ಬರವಣಿಗೆ ವಿಧಾನ",
            bodyEn = "• Cue Column: Key terms & exam questions\n• Notes Area: Concise bullet points & formulas\n• Summary Footer: 2-sentence takeaway in your own words",
            bodyKn = "• ಪ್ರಶ್ನೆ ಕಾಲಮ್: ಪ್ರಮುಖ ಪದಗಳು ಮತ್ತು ಪರೀಕ್ಷಾ ಪ್ರಶ್ನೆಗಳು\n• ಟಿಪ್ಪಣಿ ಭಾಗ: ಸಂಕ್ಷಿಪ್ತ ಅಂಶಗಳು ಮತ್ತು ಸೂತ್ರಗಳು\n• ಸಾರಾಂಶ: ನಿಮ್ಮದೇ ಪದಗಳಲ್ಲಿ 2 ವಾಕ್ಯಗಳ ಸಾರಾಂಶ"
        ),
        OfflineStudyCard(
            id = "coding_kotlin",
            category = StudyLabTab.CODING,
            titleEn = "Kotlin & Compose Quick Reference",
            titleKn = "Kotlin ಮತ್ತು Compose ತ್ವರಿತ ಮಾರ್ಗದರ್ಶಿ",
            bodyEn = "• val (immutable) vs var (mutable)\n• data class User(val id: Int, val name: String)\n• StateFlow + collectAsStateWithLifecycle() for UI state\n• Use sealed interface for Loading / Success / Error",
            bodyKn = "• val (ಬದಲಾಯಿಸಲಾಗದ) vs var (ಬದಲಾಯಿಸಬಹುದಾದ)\n• data class User(val id: Int, val name: String)\n• UI ಸ್ಥಿತಿಗಾಗಿ StateFlow + collectAsStateWithLifecycle()\n• Loading / Success / Error ಗಾಗಿ sealed interface ಬಳಸಿ"
        ),
        OfflineStudyCard(
            id = "coding_complexity",
            category = StudyLabTab.CODING,
            titleEn = "Algorithm Big-O Complexity Guide",
            titleKn = "ಅಲ್ಗಾರಿದಮ್ Big-O ಸಂಕೀರ್ಣತೆ ಮಾರ್ಗದರ್ಶಿ",
            bodyEn = "O(1) Hash lookup | O(log n) Binary search\nO(n) Linear scan | O(n log n) Merge/Quick sort\nO(n²) Nested loops — optimize with HashMap or Two Pointers",
            bodyKn = "O(1) ಹ್ಯಾಶ್ ಹುಡುಕಾಟ | O(log n) ಬೈನರಿ ಹುಡುಕಾಟ\nO(n) ರೇಖೀಯ ಸ್ಕ್ಯಾನ್ | O(n log n) Merge/Quick ವಿಂಗಡಣೆ\nO(n²) ನೆಸ್ಟೆಡ್ ಲೂಪ್ — HashMap ಅಥವಾ Two Pointers ಬಳಸಿ ಸುಧಾರಿಸಿ"
        )
    )

    /**
     * Returns one tab's cards in declaration order, with both language versions in each card; a
     * tab with no cards gives an empty list.
     */
    fun offlineStudyCardsFor(tab: StudyLabTab): List<OfflineStudyCard> {
        return offlineCards.filter { it.category == tab }
    }

    /**
     * Builds a fixed quiz and flashcard set. correctIndex counts from zero into options: in the
     * English photosynthesis question, index 1 selects the oxygen option.
     */
    fun offlineStarterQuiz(language: AppLanguage): GeneratedStudyQuizPayload {
        return if (language == AppLanguage.KANNADA) {
            GeneratedStudyQuizPayload(
                topic = "ಮೂಲ ವಿಜ್ಞಾನ ಮತ್ತು ಗಣಿತ (ಆಫ್\u200cಲೈನ್ ಪ್ಯಾಕ್)",
                questions = listOf(
                    QuizQuestionItem(
                        question = "ದ್ಯುತಿಸಂಶ್ಲೇಷಣೆಯಲ್ಲಿ ಸಸ್ಯಗಳು ಬಿಡುಗಡೆ ಮಾಡುವ ಅನಿಲ ಯಾವುದು?",
                        options = listOf("ಕಾರ್ಬನ್ ಡೈಆಕ್ಸೈಡ್", "ಆಮ್ಲಜನಕ (Oxygen)", "ನೈಟ್ರೋಜನ್", "ಹೀಲಿಯಂ"),
                        correctIndex = 1,
                        explanation = "ಸಸ್ಯಗಳು ಸೂರ್ಯನ ಬೆಳಕಿನಲ್ಲಿ ಆಹಾರ ತಯಾರಿಸುವಾಗ ಆಮ್ಲಜನಕವನ್ನು (O₂) ಬಿಡುಗಡೆ ಮಾಡುತ್ತವೆ."
                    ),
                    QuizQuestionItem(
                        question = "x² - 9 = 0 ಸಮೀಕರಣದ ಮೂಲಗಳು ಯಾವುವು?",
                        options = listOf("3 ಮತ್ತು -3", "9 ಮತ್ತು -9", "1 ಮತ್ತು 9", "0 ಮತ್ತು 3"),
                        correctIndex = 0,
                        explanation = "(x - 3)(x + 3) = 0 ಆದ್ದರಿಂದ x = 3 ಅಥವಾ x = -3."
                    ),
                    QuizQuestionItem(
                        question = "ನ್ಯೂಟನ್\u200cನ ಎರಡನೇ ನಿಯಮದ ಸೂತ್ರ ಯಾವುದು?",
                        options = listOf("E = mc²", "F = ma", "V = IR", "P = mv"),
                        correctIndex = 1,
                        explanation = "ಬಲವು ದ್ರವ್ಯರಾಶಿ ಮತ್ತು ವೇಗೋತ್ಕರ್ಷದ ಗುಣಲಬ್ಧಕ್ಕೆ ಸಮ (F = ma)."
                    ),
                    QuizQuestionItem(
                        question = "ಬೈನರಿ ಹುಡುಕಾಟದ (Binary Search) ಸಮಯ ಸಂಕೀರ್ಣತೆ ಏನು?",
                        options = listOf("O(n²)", "O(n)", "O(log n)", "O(1)"),
                        correctIndex = 2,
                        explanation = "ಪ್ರತಿ ಹಂತದಲ್ಲಿ ಹುಡುಕಾಟದ ಪ್ರಮಾಣ ಅರ್ಧವಾಗುವುದರಿಂದ O(log n)."
                    )
                ),
                flashcards = listOf(
                    FlashcardItem(
                        "ಓಂ ನಿಯಮ (Ohm's Law)",
                        "V = I × R (ವೋಲ್ಟೇಜ್ = ವಿದ್ಯುತ್ ಪ್ರವಾಹ × ರೋಧ)"
                    ),
                    FlashcardItem(
                        "ಪೈಥಾಗರಸ್ ಪ್ರಮೇಯ",
                        "a² + b² = c² (ಲಂಬಕೋನ ತ್ರಿಭುಜದಲ್ಲಿ)"
                    ),
                    FlashcardItem(
                        "ಮೈಟೋಕಾಂಡ್ರಿಯಾ",
                        "ಜೀವಕೋಶದ ಶಕ್ತಿ ಕೇಂದ್ರ (Powerhouse of the Cell)"
                    )
                )
            )
        } else {
            // English fallback. Its questions run parallel to the Kannada set but differ in
            // places, such as the quadratic question, so a change to one branch is not reflected
            // in the other.
            GeneratedStudyQuizPayload(
                topic = "Core Science, Maths & Coding (Offline Starter Pack)",
                questions = listOf(
                    QuizQuestionItem(
                        question = "What gas is released by plants during photosynthesis?",
                        options = listOf("Nitrogen", "Oxygen (O₂)", "Methane", "Argon"),
                        correctIndex = 1,
                        explanation = "During photosynthesis, plants convert CO₂ and water into glucose and release O₂."
                    ),
                    QuizQuestionItem(
                        question = "What are the roots of x² - 5x + 6 = 0?",
                        options = listOf("1 and 6", "2 and 3", "-2 and -3", "5 and 6"),
                        correctIndex = 1,
                        explanation = "(x - 2)(x - 3) = 0 gives roots x = 2 and x = 3."
                    ),
                    QuizQuestionItem(
                        question = "Which formula represents Newton's Second Law?",
                        options = listOf("F = m · a", "V = I · R", "P = W / t", "a² + b² = c²"),
                        correctIndex = 0,
                        explanation = "Net force equals mass multiplied by acceleration (F = ma)."
                    ),
                    QuizQuestionItem(
                        question = "What is the time complexity of Binary Search on a sorted array?",
                        options = listOf("O(n²)", "O(n)", "O(log n)", "O(n log n)"),
                        correctIndex = 2,
                        explanation = "Binary search halves the remaining search space every step: O(log n)."
                    )
                ),
                flashcards = listOf(
                    FlashcardItem("Ohm's Law", "V = I × R (Voltage = Current × Resistance)"),
                    FlashcardItem("Quadratic Formula", "x = (-b ± √(b² - 4ac)) / 2a"),
                    FlashcardItem("Kotlin Coroutines StateFlow", "Hot state holder observable safely via collectAsStateWithLifecycle()")
                )
            )
        }
    }

    /**
     * Returns a fixed plan of three career paths, each with a title, a summary, skills and ordered
     * learning steps.
     */
    fun offlineCareerGuidance(language: AppLanguage): GeneratedCareerPlanPayload {
        return if (language == AppLanguage.KANNADA) {
            GeneratedCareerPlanPayload(
                streamSummary = "ಆಫ್\u200cಲೈನ್ ವಿದ್ಯಾರ್ಥಿ ಮಾರ್ಗದರ್ಶಿ: ತಂತ್ರಜ್ಞಾನ, ವಿಜ್ಞಾನ ಮತ್ತು ಆಡಳಿತ ಕ್ಷೇತ್ರಗಳಲ್ಲಿ ಪ್ರಮುಖ ವೃತ್ತಿ ಮಾರ್ಗಗಳು. ವೈಯಕ್ತಿಕ AI ಮಾರ್ಗದರ್ಶನಕ್ಕಾಗಿ ಆನ್\u200cಲೈನ್\u200cಗೆ ಸಂಪರ್ಕಿಸಿ.",
                paths = listOf(
                    CareerSuggestionItem(
                        title = "ಸಾಫ್ಟ್\u200cವೇರ್ ಮತ್ತು AI ಎಂಜಿನಿಯರಿಂಗ್",
                        summary = "Android, Web ಮತ್ತು ಕೃತಕ ಬುದ್ಧಿಮತ್ತೆ ಅಪ್ಲಿಕೇಶನ್\u200cಗಳನ್ನು ನಿರ್ಮಿಸುವ ಉನ್ನತ ಬೇಡಿಕೆಯ ಕ್ಷೇತ್ರ.",
                        skills = listOf("Kotlin / Python", "Data Structures", "Android Compose", "Machine Learning ಮೂಲಗಳು"),
                        learningSteps = listOf(
                            "ಮೂಲ ಪ್ರೋಗ್ರಾಮಿಂಗ್ ಮತ್ತು ಗಣಿತದ ತರ್ಕ ಕಲಿಯಿರಿ",
                            "ಪ್ರತಿ ವಾರ 2 ಸಣ್ಣ ಪ್ರಾಜೆಕ್ಟ್\u200cಗಳನ್ನು ನಿರ್ಮಿಸಿ",
                            "GitHub ನಲ್ಲಿ ಕೋಡ್ ಪ್ರಕಟಿಸಿ",
                            "ಇಂಟರ್ನ್\u200cಶಿಪ್ ಮತ್ತು ಹ್ಯಾಕಥಾನ್\u200cಗಳಲ್ಲಿ ಭಾಗವಹಿಸಿ"
                        )
                    ),
                    CareerSuggestionItem(
                        title = "ಡೇಟಾ ಸೈನ್ಸ್ ಮತ್ತು ಸಂಶೋಧನೆ",
                        summary = "ಸಂಖ್ಯಾಶಾಸ್ತ್ರ ಮತ್ತು ಕಂಪ್ಯೂಟಿಂಗ್ ಬಳಸಿ ನೈಜ ಸಮಸ್ಯೆಗಳಿಗೆ ಪರಿಹಾರ ಕಂಡುಹಿಡಿಯುವುದು.",
                        skills = listOf("Statistics & Probability", "SQL", "Python Pandas", "Data Visualization"),
                        learningSteps = listOf(
                            "ಸಂಖ್ಯಾಶಾಸ್ತ್ರ ಮತ್ತು ರೇಖೀಯ ಬೀಜಗಣಿತವನ್ನು ಬಲಪಡಿಸಿ",
                            "Python ಹಾಗೂ SQL ಅಭ್ಯಾಸ ಮಾಡಿ",
                            "ಸಾರ್ವಜನಿಕ ಡೇಟಾಸೆಟ್ ವಿಶ್ಲೇಷಿಸಿ"
                        )
                    ),
                    CareerSuggestionItem(
                        title = "ವೈದ್ಯಕೀಯ / ಜೈವಿಕ ವಿಜ್ಞಾನ ಮತ್ತು ಸಿವಿಲ್ ಸೇವೆಗಳು",
                        summary = "ಸಮಾಜ ಸೇವೆ, ಆರೋಗ್ಯ ಮತ್ತು ಆಡಳಿತ ಕ್ಷೇತ್ರಗಳಲ್ಲಿ ಗೌರವಾನ್ವಿತ ವೃತ್ತಿಗಳು.",
                        skills = listOf("ವಿಶ್ಲೇಷಣಾತ್ಮಕ ಬರವಣಿಗೆ", "ವಿಜ್ಞಾನ / ಸಾಮಾನ್ಯ ಜ್ಞಾನ", "ಸಮಯ ನಿರ್ವಹಣೆ", "ಸಂವಹನ"),
                        learningSteps = listOf(
                            "NCERT ಮತ್ತು ರಾಜ್ಯ ಪಠ್ಯಪುಸ್ತಕಗಳನ್ನು ಸಂಪೂರ್ಣವಾಗಿ ಓದಿ",
                            "ವಾರಕ್ಕೊಮ್ಮೆ ಮಾಕ್ ಪರೀಕ್ಷೆ ಬರೆಯಿರಿ",
                            "ದೈನಂದಿನ ಪ್ರಚಲಿತ ವಿದ್ಯಮಾನ ಟಿಪ್ಪಣಿ ಮಾಡಿ"
                        )
                    )
                )
            )
        } else {
            // English fallback with the same three-path structure as the Kannada branch; the two
            // lists are kept separately.
            GeneratedCareerPlanPayload(
                streamSummary = "Offline Career Blueprint: High-impact pathways across Technology, Analytics, and Public/Science Leadership. Go online for personalized Gemini roadmaps.",
                paths = listOf(
                    CareerSuggestionItem(
                        title = "Mobile & AI Software Engineer",
                        summary = "Design Android apps, cloud backends, and intelligent AI tools solving everyday student and industry problems.",
                        skills = listOf("Kotlin & Jetpack Compose", "Python", "Data Structures & Algorithms", "REST APIs & Firebase"),
                        learningSteps = listOf(
                            "Master core Kotlin/Python syntax and problem solving",
                            "Build 3 real mini-apps and publish code to GitHub",
                            "Learn databases, API integration, and automated testing",
                            "Apply for student internships and open-source programs"
                        )
                    ),
                    CareerSuggestionItem(
                        title = "Data Scientist & Quantitative Analyst",
                        summary = "Turn messy real-world datasets into accurate forecasts, insights, and visual stories.",
                        skills = listOf("Probability & Statistics", "SQL", "Python (NumPy/Pandas)", "Critical Communication"),
                        learningSteps = listOf(
                            "Build strong calculus, linear algebra, and statistics fundamentals",
                            "Practice SQL queries and exploratory data analysis",
                            "Complete 2 end-to-end portfolio case studies"
                        )
                    ),
                    CareerSuggestionItem(
                        title = "Healthcare, Biotech & Competitive Exams",
                        summary = "Pursue medicine, life sciences research, engineering entrance, or civil services with disciplined study planning.",
                        skills = listOf("Structured Recall", "NCERT/Core Subject Mastery", "Timed Problem Solving", "Essay Writing"),
                        learningSteps = listOf(
                            "Master NCERT fundamentals and solve previous year papers",
                            "Schedule weekly mock quizzes in AIVORA Lab",
                            "Review weak topics via Memory Vault flashcards"
                        )
                    )
                )
            )
        }
    }

    /**
     * Robust Recursive-Descent Math Evaluator.
     * Supports: +, -, *, /, %, ^ (power), trigonometric functions (sin, cos, tan in degrees),
     * logarithms (log, ln), square roots (sqrt), absolute values (abs), and parentheses.
     */
    private class MathExpressionParser(private val input: String) {
        /**
         * pos is the index of the current character and ch its code, or -1 once pos runs past the
         * end. pos starts at -1 so that the first nextChar call in parse lands on index 0; nothing
         * resets it, so an instance parses once.
         */
        private var pos = -1
        private var ch = 0

        /**
         * Grammar levels are expression (+, -), term (*, /, %) and factor (signs, brackets,
         * numbers, names, ^), each calling the next level down. This gives * precedence over +, so
         * 2+3*4 is 14.
         */
        fun parse(): Double {
            nextChar()
            val x = parseExpression()
            // Leftover input means parsing stopped early. For example, "2)" parses 2 and halts at
            // the stray bracket, so the input is rejected rather than partly evaluated.
            if (pos < input.length) {
                throw IllegalArgumentException("Unexpected character '${ch.toChar()}' in expression")
            }
            return x
        }

        private fun nextChar() {
            // A code of -1 at the end matches no character test in eat or parseFactor, so every
            // scanning loop stops there.
            ch = if (++pos < input.length) input[pos].code else -1
        }

        /**
         * Consumes the current character only when it matches, so callers can test for an operator
         * and advance in one step.
         */
        private fun eat(charToEat: Int): Boolean {
            if (ch == charToEat) {
                nextChar()
                return true
            }
            return false
        }

        /**
         * Left-associative loop: each new term is folded into x before the next operator is read,
         * so 8-3-2 is (8-3)-2 = 3.
         */
        private fun parseExpression(): Double {
            var x = parseTerm()
            while (true) {
                if (eat('+'.code)) x += parseTerm()
                else if (eat('-'.code)) x -= parseTerm()
                else return x
            }
        }

        /**
         * The same left-to-right folding applies to *, / and %, so 8/4/2 is 1. Zero divisors are
         * checked exactly before dividing, and Double % keeps the dividend's sign, so -7%3 gives
         * -1.
         */
        private fun parseTerm(): Double {
            var x = parseFactor()
            while (true) {
                if (eat('*'.code)) x *= parseFactor()
                else if (eat('/'.code)) {
                    val divisor = parseFactor()
                    if (divisor == 0.0) throw ArithmeticException("Division by zero")
                    x /= divisor
                } else if (eat('%'.code)) {
                    val divisor = parseFactor()
                    if (divisor == 0.0) throw ArithmeticException("Modulo by zero")
                    x %= divisor
                } else return x
            }
        }

        private fun parseFactor(): Double {
            // Signs recurse into parseFactor, so they apply after any ^ on their operand: -2^2 is
            // -(2^2) = -4, and stacked signs such as --3 give 3.
            if (eat('+'.code)) return parseFactor() // unary plus
            if (eat('-'.code)) return -parseFactor() // unary minus

            var x: Double
            // Marks where the token starts, so number and name text can be sliced out once the
            // scanning loops have moved past it.
            val startPos = pos
            if (eat('('.code)) { // parentheses
                x = parseExpression()
                // A bracket opened but never closed, as in (1+2, reaches this check at end of
                // input and fails.
                if (!eat(')'.code)) throw IllegalArgumentException("Missing closing parenthesis ')'")
            } else if (ch in '0'.code..'9'.code || ch == '.'.code) { // numbers
                while (ch in '0'.code..'9'.code || ch == '.'.code) nextChar()
                x = input.substring(startPos, pos).toDouble()
            } else if (ch in 'a'.code..'z'.code) { // functions and constants
                // Letters are read greedily, so a name ends only at a digit, bracket, operator or
                // the end: log100 is log of 100 = 2, while pie is read as one unknown name.
                while (ch in 'a'.code..'z'.code) nextChar()
                val func = input.substring(startPos, pos)
                
                // pi and e are constants and take no argument; every other name is a function
                // applied to the factor that follows.
                if (func == "pi") {
                    x = PI
                } else if (func == "e") {
                    x = E
                } else {
                    // The argument is a whole factor, including any ^ after it. So sin30 works
                    // without brackets, and in sin(30)^2 the power is taken before sin, giving the
                    // sine of 900 degrees.
                    val arg = parseFactor()
                    // Trigonometric arguments are degrees converted with Math.toRadians. sin30
                    // comes out as 0.49999999999999994, which formatNumber prints as 0.5.
                    x = when (func) {
                        "sqrt" -> {
                            // Domain checks throw before the math call, so the caller gets a named
                            // error instead of NaN from sqrt, log10 or ln.
                            if (arg < 0.0) throw ArithmeticException("Square root of negative number")
                            sqrt(arg)
                        }
                        "sin" -> sin(Math.toRadians(arg))
                        "cos" -> cos(Math.toRadians(arg))
                        "tan" -> tan(Math.toRadians(arg))
                        "log" -> {
                            if (arg <= 0.0) throw ArithmeticException("Logarithm domain error")
                            log10(arg)
                        }
                        "ln" -> {
                            if (arg <= 0.0) throw ArithmeticException("Natural log domain error")
                            ln(arg)
                        }
                        "abs" -> Math.abs(arg)
                        else -> throw IllegalArgumentException("Unknown function or constant: $func")
                    }
                }
            } else {
                // Any other character in factor position fails here, including the end of input
                // after an operator, as in 3+.
                throw IllegalArgumentException("Invalid expression syntax")
            }

            // Only one ^ is checked here, but the exponent is parsed by parseFactor, which handles
            // its own ^, making powers right-associative: 2^3^2 is 2^9 = 512. 2^-1 gives 0.5
            // because the exponent may carry a sign.
            if (eat('^'.code)) {
                val power = parseFactor()
                x = x.pow(power)
            }
            return x
        }
    }
}
