/*
 * Holds one phishing word with its risk weight and category.
 */
package kr.belreria.ansim.analyzer

data class PhishingKeyword(
    val word: String,
    val weight: Float,          // 위험 가중치
    val category: String        // 카테고리
)
