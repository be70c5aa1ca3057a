/*
 * Defines a call history row that may link to a contact by id. It also provides a helper that
 * turns the stored comma-separated keyword text into a list.
 */
package kr.belreria.ansim.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Deleting a contact keeps its call records but sets their contactId to null, while contactName
 * keeps its stored text. The indexes serve lookups by contact and by time.
 */
@Entity(
    tableName = "call_records",
    foreignKeys = [
        ForeignKey(
            entity = Contact::class,
            parentColumns = ["id"],
            childColumns = ["contactId"],
            onDelete = ForeignKey.SET_NULL
        )
    ],
    indices = [Index("contactId"), Index("timestamp")]
)
data class CallRecord(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val contactId: String? = null,
    val contactName: String = "",
    val phone: String,
    val direction: String,               // incoming | outgoing
    val timestamp: Long = System.currentTimeMillis(),
    val duration: Int = 0,               // 초
    val status: String = "completed",    // completed | missed | warned | blocked | rejected
    val riskLevel: String = "safe",      // safe | low | medium | high | critical
    val analysisStage: Int? = null,   // 0~3, 통화 중 갱신
    val summary: String? = null,         // 프리미엄: AI 3문장 요약
    val keywords: String? = null,        // 쉼표 구분 키워드
    val blockedReason: String? = null,
) {
    /**
     * Splits on commas and drops blank pieces without trimming them. For example, "a,,b" gives [a,
     * b], "a, b" gives "a" and " b", and null or empty text gives an empty list.
     */
    fun keywordList(): List<String> = keywords?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
}
