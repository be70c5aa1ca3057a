/*
 * Tests the phishing analyzer's three stages and its summary text. analyze runs the stages in
 * order and reports the stage where it stopped with its risk level. The helpers below rate one
 * stage at a time, so each stage's boundaries can be checked on their own. The summary test fixes
 * the exact sentence generateSummary builds from a result.
 */
package kr.belreria.ansim

import kr.belreria.ansim.analyzer.PhishingAnalyzer
import org.junit.Assert.assertEquals
import org.junit.Test

class PhishingAnalyzerTest {
    private fun level1(text: String) = PhishingAnalyzer.analyzeStage1(text).riskLevel
    /**
     * Stages 2 and 3 also take the keywords found earlier. An empty list leaves only each stage's
     * own matches in play.
     */
    private fun level2(text: String) = PhishingAnalyzer.analyzeStage2(text, emptyList()).riskLevel
    private fun level3(text: String) = PhishingAnalyzer.analyzeStage3(text, emptyList()).riskLevel

    @Test
    fun stagesEscalateOnlyPastTheirThresholds() {
        // A full scam script climbs all three stages to critical; a chat stays at stage 1.
        val scam = PhishingAnalyzer.analyze("검찰청 수사관입니다. 계좌 비밀번호를 지금 당장 알려주세요")
        assertEquals(3 to "critical", scam.stage to scam.riskLevel)
        assertEquals(1 to "safe", PhishingAnalyzer.analyze("내일 점심 같이 먹자").let { it.stage to it.riskLevel })
        // A single weak keyword (low) stops at stage 1; one weak pattern (medium) stops at stage 2.
        assertEquals(1 to "low", PhishingAnalyzer.analyze("돈").let { it.stage to it.riskLevel })
        // Stage 2 rates this text medium, so analyze stops there and never reaches stage 3.
        assertEquals(2 to "medium", PhishingAnalyzer.analyze("은행 즉시").let { it.stage to it.riskLevel })
    }

    @Test
    fun stage1RatesByKeywordCountAndWeight() {
        assertEquals("safe", level1("안녕하세요 잘 지내시죠"))
        assertEquals("low", level1("돈"))          // one hit, weight 0.6
        assertEquals("medium", level1("대출"))      // one hit, weight 0.7: the boundary is medium
        assertEquals("medium", level1("돈 세금"))   // two weak hits
        // The text contains both keywords, so both are reported, the shorter one first.
        assertEquals(listOf("계좌", "계좌번호"), PhishingAnalyzer.analyzeStage1("계좌번호").detectedKeywords)
    }

    @Test
    fun stage2RatesByPatternCountAndStrength() {
        assertEquals("low", level2("안녕하세요"))
        assertEquals("medium", level2("즉시"))       // one pattern, 0.6
        assertEquals("medium", level2("경찰"))       // one pattern, 0.8
        // 0.85 is the inclusive lower bound for high when only one pattern matches.
        assertEquals("high", level2("저금리"))       // one pattern at exactly 0.85
        assertEquals("high", level2("경찰 즉시"))    // two weak patterns
        val result = PhishingAnalyzer.analyzeStage2("저금리", listOf("저금리"))
        // The keyword passed in and the one matched here are the same word, and it appears only
        // once. The pattern's label follows it.
        assertEquals(listOf("저금리", "대출 사기"), result.detectedKeywords)
    }

    @Test
    fun stage3RatesByContextScore() {
        assertEquals("medium", level3("긴급 즉시"))            // 0.30
        assertEquals("high", level3("검찰 경찰"))              // 0.40, inclusive
        assertEquals("high", level3("검찰 경찰 비밀"))         // 0.65
        assertEquals("critical", level3("경찰 아무에게도 비밀")) // 0.70, inclusive
        // Stage 3 returns the keywords it was given unchanged ("x"), not what it found in the
        // text.
        assertEquals(listOf("x"), PhishingAnalyzer.analyzeStage3("경찰", listOf("x")).detectedKeywords)
    }

    @Test
    fun summaryNamesLevelStageConfidenceKeywordsAndAdvice() {
        val text = "검찰청 수사관입니다. 계좌 비밀번호를 지금 당장 알려주세요"
        val result = PhishingAnalyzer.analyze(text)
        // Stage 3 gives 95% confidence and stage 1 gives 90%, as the next check shows. The
        // keywords are joined with ", ".
        assertEquals(
            "[피싱] AI 3단계 분석 완료 (신뢰도 95%). 감지된 키워드: " + result.detectedKeywords.joinToString(", ") +
                ". 즉시 통화를 종료하고 112에 신고하세요!",
            PhishingAnalyzer.generateSummary(text, result)
        )
        assertEquals(
            "[안전] AI 1단계 분석 완료 (신뢰도 90%). 특이 키워드 없음. 안전한 통화입니다.",
            PhishingAnalyzer.generateSummary("안녕", PhishingAnalyzer.analyze("안녕"))
        )
    }
}
