package kr.belreria.ansim.analyzer

data class AnalysisResult(
    val stage: Int,                     // 피싱 단계
    val riskLevel: String,              // 위험 수준
    val confidence: Float,              // 분석 신뢰도
    val detectedKeywords: List<String>, // 감지된 피싱 키워드
    val description: String,            // 분석 요약
    val recommendation: String          // 권고 행동
)
