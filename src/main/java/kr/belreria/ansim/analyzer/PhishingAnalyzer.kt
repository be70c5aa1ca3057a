/*
 * Scores a call transcript for voice-phishing risk in up to three escalating passes, each
 * returning an AnalysisResult with a risk level string, a confidence, a keyword list and Korean
 * description and recommendation texts. analyze always runs the keyword scan first and continues
 * only while the risk is high enough. The regex pass is next, and the weighted context count runs
 * last. Detected keywords flow forward: the regex pass appends the descriptions of matched
 * patterns, and the context pass passes the list on unchanged. generateSummary turns any finished
 * result into one display line. The object keeps no mutable state; its keyword and pattern lists
 * are built once and only read.
 */
package kr.belreria.ansim.analyzer

/**
 * Local phishing detection heuristics.
 *
 * Uses 3-stage keyword + regex pattern matching to detect voice phishing
 * (보이스피싱) scam scenarios offline.
 *
 * Stage 1 — Keyword Scan: matches individual trigger words (계좌, 송금, 검찰, …)
 * Stage 2 — Pattern Match: matches multi-keyword regex patterns (계좌번호+알려주세요)
 * Stage 3 — Context Analysis: scores urgency, authority, financial, manipulation
 */
object PhishingAnalyzer {

    // ---- Stage 1: keyword bundles with associated weight ----

    private val keywords = listOf(
        // Financial terms
        PhishingKeyword("계좌", 0.8f, "financial"),
        PhishingKeyword("계좌번호", 0.95f, "financial"),
        PhishingKeyword("송금", 0.85f, "financial"),
        PhishingKeyword("이체", 0.85f, "financial"),
        PhishingKeyword("입금", 0.75f, "financial"),
        PhishingKeyword("대출", 0.7f, "financial"),
        PhishingKeyword("선입금", 0.9f, "financial"),
        PhishingKeyword("출금", 0.75f, "financial"),
        PhishingKeyword("자금", 0.7f, "financial"),
        PhishingKeyword("금전", 0.7f, "financial"),
        PhishingKeyword("돈", 0.6f, "financial"),
        PhishingKeyword("현금", 0.65f, "financial"),
        PhishingKeyword("ATM", 0.75f, "financial"),
        PhishingKeyword("무통장", 0.8f, "financial"),
        PhishingKeyword("보험금", 0.7f, "financial"),
        PhishingKeyword("환급금", 0.8f, "financial"),
        PhishingKeyword("세금", 0.6f, "financial"),
        PhishingKeyword("미납", 0.7f, "financial"),
        PhishingKeyword("연체", 0.7f, "financial"),
        PhishingKeyword("수수료", 0.6f, "financial"),
        PhishingKeyword("저금리", 0.8f, "financial"),
        PhishingKeyword("승인", 0.65f, "financial"),
        PhishingKeyword("결제", 0.6f, "financial"),
        PhishingKeyword("카드", 0.6f, "financial"),
        PhishingKeyword("통장", 0.75f, "financial"),
        PhishingKeyword("인터넷뱅킹", 0.85f, "financial"),
        PhishingKeyword("OTP", 0.9f, "financial"),
        PhishingKeyword("공인인증서", 0.9f, "financial"),
        PhishingKeyword("보안카드", 0.9f, "financial"),

        // Authority impersonation
        PhishingKeyword("검찰", 0.85f, "authority"),
        PhishingKeyword("경찰", 0.8f, "authority"),
        PhishingKeyword("금융감독원", 0.9f, "authority"),
        PhishingKeyword("국세청", 0.85f, "authority"),
        PhishingKeyword("수사관", 0.85f, "authority"),
        PhishingKeyword("담당자", 0.6f, "authority"),
        PhishingKeyword("수사", 0.8f, "authority"),
        PhishingKeyword("영장", 0.85f, "authority"),
        PhishingKeyword("법원", 0.8f, "authority"),
        PhishingKeyword("은행", 0.6f, "authority"),
        PhishingKeyword("금융기관", 0.7f, "authority"),
        PhishingKeyword("중앙지검", 0.9f, "authority"),
        PhishingKeyword("사이버수사대", 0.9f, "authority"),
        PhishingKeyword("금감원", 0.9f, "authority"),
        PhishingKeyword("한국은행", 0.8f, "authority"),
        PhishingKeyword("예금보험공사", 0.85f, "authority"),

        // Urgency
        PhishingKeyword("긴급", 0.65f, "urgency"),
        PhishingKeyword("즉시", 0.6f, "urgency"),
        PhishingKeyword("지금 당장", 0.7f, "urgency"),
        PhishingKeyword("빨리", 0.5f, "urgency"),
        PhishingKeyword("서둘러", 0.55f, "urgency"),
        PhishingKeyword("시간이 없", 0.65f, "urgency"),
        PhishingKeyword("오늘 안에", 0.6f, "urgency"),
        PhishingKeyword("지금 바로", 0.65f, "urgency"),
        PhishingKeyword("급히", 0.55f, "urgency"),
        PhishingKeyword("체포", 0.8f, "urgency"),
        PhishingKeyword("구속", 0.8f, "urgency"),
        PhishingKeyword("동결", 0.75f, "urgency"),
        PhishingKeyword("압수", 0.75f, "urgency"),

        // Personal info requests
        PhishingKeyword("비밀번호", 0.95f, "personal_info"),
        PhishingKeyword("주민번호", 0.95f, "personal_info"),
        PhishingKeyword("주민등록번호", 0.95f, "personal_info"),
        PhishingKeyword("카드번호", 0.95f, "personal_info"),
        PhishingKeyword("CVC", 0.9f, "personal_info"),
        PhishingKeyword("CVV", 0.9f, "personal_info"),
        PhishingKeyword("인증번호", 0.9f, "personal_info"),
        PhishingKeyword("본인확인", 0.7f, "personal_info"),
        PhishingKeyword("신분증", 0.85f, "personal_info"),
        PhishingKeyword("여권번호", 0.9f, "personal_info"),
        PhishingKeyword("운전면허", 0.85f, "personal_info"),
        PhishingKeyword("개인정보", 0.8f, "personal_info"),
        PhishingKeyword("알려주세요", 0.5f, "personal_info"),
        PhishingKeyword("불러주세요", 0.55f, "personal_info"),
        PhishingKeyword("아무에게도", 0.85f, "personal_info"),
        PhishingKeyword("말하지", 0.8f, "personal_info"),
        PhishingKeyword("비밀", 0.7f, "personal_info")
    )

    // ---- Stage 2: regex patterns ----

    private val scamPatterns = listOf(
        ScamPattern(Regex("계좌.*번호.*알려"), 0.9f, "계좌번호 요구"),
        ScamPattern(Regex("(검찰|경찰|금융감독원|국세청|금감원|중앙지검)"), 0.8f, "기관 사칭"),
        ScamPattern(Regex("(송금|이체).*(해|하세요|해주세요|합니다)"), 0.85f, "송금 요구"),
        ScamPattern(Regex("(비밀번호|주민.*번호|카드.*번호)"), 0.9f, "민감정보 요구"),
        ScamPattern(Regex("(체포|영장|수사|구속)"), 0.8f, "위협/협박"),
        ScamPattern(Regex("(대출.*승인|저금리|선입금)"), 0.85f, "대출 사기"),
        ScamPattern(Regex("(지금 당장|즉시|빨리|서둘러)"), 0.6f, "긴급성 강조"),
        ScamPattern(Regex("아무에게도.*(말하지|얘기하지|알리지)"), 0.9f, "비밀 유지 강요")
    )

    // ---- Public API ----

    fun analyze(transcript: String): AnalysisResult {
        // Stage 1 runs on every call; its result is final when nothing or almost nothing matched.
        val stage1 = analyzeStage1(transcript)
        if (stage1.riskLevel == "safe" || stage1.riskLevel == "low") {
            return stage1
        }

        // Stage 2 is reached only from a stage 1 "medium". It can still lower the level, for
        // example to "low" when no pattern matches.
        val stage2 = analyzeStage2(transcript, stage1.detectedKeywords)
        if (stage2.riskLevel != "high" && stage2.riskLevel != "critical") {
            return stage2
        }

        // Only a stage 2 "high" reaches stage 3, and stage 3 may answer "critical", "high" or
        // "medium".
        return analyzeStage3(transcript, stage2.detectedKeywords)
    }

    fun analyzeStage1(transcript: String): AnalysisResult {
        val lower = transcript.lowercase()
        // Matching is by plain substring on lowercased text on both sides, so "atm" or "otp" in
        // any case match. Overlapping words each count: text containing 계좌번호 detects both 계좌 and
        // 계좌번호.
        val detected = keywords.filter { lower.contains(it.word.lowercase()) }

        if (detected.isEmpty()) {
            return AnalysisResult(
                stage = 1,
                riskLevel = "safe",
                confidence = 0.9f,
                detectedKeywords = emptyList(),
                description = "키워드 분석 결과 위험 요소가 발견되지 않았습니다.",
                recommendation = "안전한 통화입니다."
            )
        }

        // The average weight only matters for a single hit, because two or more detected keywords
        // always give "medium".
        val avgWeight = detected.map { it.weight }.average().toFloat()
        val riskLevel: String
        val confidence: Float
        val description: String

        // Example: only 돈 (0.6) gives "low", while only 계좌 (0.8) gives "medium" and escalates.
        if (detected.size == 1 && avgWeight < 0.7f) {
            riskLevel = "low"
            confidence = 0.6f
            description = "일부 주의 키워드가 감지되었으나 위험도는 낮습니다."
        } else {
            riskLevel = "medium"
            confidence = 0.7f
            description = "보이스피싱 의심 키워드 ${detected.size}개가 감지되었습니다."
        }

        // The word list is kept in keyword-list order, not transcript order, and is handed to
        // stage 2 as priorKeywords.
        return AnalysisResult(
            stage = 1,
            riskLevel = riskLevel,
            confidence = confidence,
            detectedKeywords = detected.map { it.word },
            description = description,
            recommendation = if (riskLevel == "medium") "2단계 패턴 분석을 진행합니다." else "주의하면서 통화를 계속하세요."
        )
    }

    fun analyzeStage2(transcript: String, priorKeywords: List<String>): AnalysisResult {
        // Patterns run on the original transcript, not lowercased, and "." does not cross line
        // breaks, so a multi-part pattern must fall within one line.
        val matchedPatterns = scamPatterns.filter { it.pattern.containsMatchIn(transcript) }
        // The descriptions of matched patterns are merged into the keyword list, and distinct()
        // drops repeats while keeping first-seen order.
        val allKeywords = (priorKeywords + matchedPatterns.map { it.description }).distinct()

        if (matchedPatterns.isEmpty()) {
            return AnalysisResult(
                stage = 2,
                riskLevel = "low",
                confidence = 0.75f,
                detectedKeywords = allKeywords,
                description = "패턴 분석 결과 특이 패턴이 발견되지 않았습니다.",
                recommendation = "주의하면서 통화를 계속하세요."
            )
        }

        // maxRisk is only read after the empty case has returned, so maxOf never sees an empty
        // list.
        val maxRisk = matchedPatterns.maxOf { it.risk }
        val riskLevel: String
        val confidence: Float
        val description: String

        // Either two patterns of any weight or one strong pattern gives "high". Example: 기관 사칭
        // alone (0.8) stays "medium", but 송금 요구 alone (0.85) becomes "high" and triggers stage 3.
        if (matchedPatterns.size >= 2 || maxRisk >= 0.85f) {
            riskLevel = "high"
            confidence = 0.8f
            description = "위험 패턴 ${matchedPatterns.size}개가 감지되었습니다: " +
                matchedPatterns.joinToString { it.description }
        } else {
            riskLevel = "medium"
            confidence = 0.65f
            description = "일부 의심 패턴이 감지되었습니다."
        }

        return AnalysisResult(
            stage = 2,
            riskLevel = riskLevel,
            confidence = confidence,
            detectedKeywords = allKeywords,
            description = description,
            recommendation = if (riskLevel == "high" || riskLevel == "critical")
                "3단계 맥락 분석을 진행합니다." else "통화 내용에 주의하세요."
        )
    }

    /**
     * Each of the four groups counts its regex hits, multiplies by a per-hit weight and caps at
     * 1.0. The sum is capped again and then compared with the 0.7 and 0.4 thresholds.
     */
    fun analyzeStage3(transcript: String, priorKeywords: List<String>): AnalysisResult {
        val lower = transcript.lowercase()

        // A phrase can score twice here: "지금 당장" matches both 지금 and 당장, giving 2 × 0.15 = 0.3.
        val urgencyScore = (countMatches(lower, "긴급|즉시|지금|빨리|서둘러|당장") * 0.15f).coerceAtMost(1.0f)
        val authorityScore = (countMatches(lower, "검찰|경찰|금융감독원|국세청|금감원|수사관|중앙지검") * 0.2f).coerceAtMost(1.0f)
        val financialScore = (countMatches(lower, "계좌|송금|이체|카드|입금|출금|통장") * 0.2f).coerceAtMost(1.0f)
        val manipulationScore = (countMatches(lower, "아무에게도|비밀|말하지|얘기하지|알리지") * 0.25f).coerceAtMost(1.0f)

        // Example: one 검찰 (0.2), two 계좌 (0.4) and one 비밀 (0.25) sum to 0.85, which is at least
        // 0.7, so the result is "critical".
        val totalScore = (urgencyScore + authorityScore + financialScore + manipulationScore).coerceAtMost(1.0f)

        val riskLevel: String
        val confidence: Float
        val description: String
        val recommendation: String

        if (totalScore >= 0.7f) {
            riskLevel = "critical"
            confidence = 0.95f
            // The percentages come from truncation by toInt, so each group shows its own capped
            // score, from 0 to 100.
            description = "⚠️ 보이스피싱이 강력히 의심됩니다! " +
                "긴급성(${(urgencyScore * 100).toInt()}%), " +
                "기관사칭(${(authorityScore * 100).toInt()}%), " +
                "금융요구(${(financialScore * 100).toInt()}%), " +
                "조작시도(${(manipulationScore * 100).toInt()}%)"
            recommendation = "즉시 통화를 종료하고 112에 신고하세요!"
        } else if (totalScore >= 0.4f) {
            riskLevel = "high"
            confidence = 0.85f
            // Only the combined score is shown here. It falls in the range from 40 to 69 percent.
            description = "보이스피싱 가능성이 높습니다. 종합 위험도: ${(totalScore * 100).toInt()}%"
            recommendation = "통화를 종료하고 보호자에게 확인하세요."
        } else {
            riskLevel = "medium"
            confidence = 0.8f
            description = "일부 의심 요소가 있으나 종합 위험도는 중간입니다."
            recommendation = "주의하면서 통화를 계속하세요."
        }

        // Stage 3 adds no keywords of its own; the caller sees the stage 1 words plus the stage 2
        // pattern descriptions.
        return AnalysisResult(
            stage = 3,
            riskLevel = riskLevel,
            confidence = confidence,
            detectedKeywords = priorKeywords,
            description = description,
            recommendation = recommendation
        )
    }

    /**
     * The pattern is compiled again on every call. findAll counts non-overlapping matches scanning
     * left to right, so an empty text gives 0.
     */
    private fun countMatches(text: String, pattern: String): Int =
        Regex(pattern).findAll(text).count()

    /**
     * Real-time analysis of the current transcript; runs the full staged analysis.
     */
    fun analyzeRealtime(currentTranscript: String): AnalysisResult =
        analyze(currentTranscript)

    /**
     * Generate a human-readable summary for a completed analysis.
     */
    fun generateSummary(transcript: String, result: AnalysisResult): String {
        // Any level string outside the five known ones gets the "unknown" label instead of
        // failing.
        val riskLabel = when (result.riskLevel) {
            "safe" -> "안전"
            "low" -> "주의"
            "medium" -> "의심"
            "high" -> "위험"
            "critical" -> "피싱"
            else -> "알 수 없음"
        }

        val keywordStr = if (result.detectedKeywords.isNotEmpty()) {
            "감지된 키워드: ${result.detectedKeywords.joinToString(", ")}"
        } else {
            "특이 키워드 없음"
        }

        // Confidence is shown as a truncated percentage, for example 0.95 becomes 95%. The stage
        // number and the recommendation come straight from the result.
        return "[$riskLabel] AI ${result.stage}단계 분석 완료 (신뢰도 ${(result.confidence * 100).toInt()}%). ${keywordStr}. ${result.recommendation}"
    }
}
