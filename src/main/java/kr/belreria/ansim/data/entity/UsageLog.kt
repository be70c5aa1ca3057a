/*
 * Records one usage event with a type, integer cost and optional call reference.
 */
package kr.belreria.ansim.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * date defaults to epoch milliseconds at construction time.
 */
@Entity(tableName = "usage_logs")
data class UsageLog(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val date: Long = System.currentTimeMillis(),
    val type: String,
    val cost: Int,
    val callId: String? = null,
    val contactName: String = ""
)
