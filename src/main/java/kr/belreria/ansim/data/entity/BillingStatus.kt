package kr.belreria.ansim.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 과금 현황 (singleton row) */
@Entity(tableName = "billing")
data class BillingStatus(
    @PrimaryKey val id: Int = 1,
    val currentPlan: String = "free",             // free | basic | premium
    val aiAnalysisUsed: Int = 0,                  // basic용
    val aiAnalysisLimit: Int = 0,
    val callSummaryUsed: Int = 0,                  // premium용
    val callSummaryLimit: Int = 0,
    val balance: Int = 0,                          // 잔액 (원)
    val monthlySpent: Int = 0,                     // 이번 달 누적 과금 (원)
    val monthlyCap: Int = 50000,                   // 월 보호 한도
) {
    /** AI 분석 남은 횟수 (한도 - 사용, 0 미만 없음) */
    val remainingRequests: Int get() = (aiAnalysisLimit - aiAnalysisUsed).coerceAtLeast(0)
}
