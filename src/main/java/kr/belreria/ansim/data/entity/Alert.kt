/*
 * Defines one row of the alerts table. The id, timestamp and unread state get defaults on
 * creation, and callId can tie the alert to a call record.
 */
package kr.belreria.ansim.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The read flag is stored in a column named isRead, so queries must use that name.
 */
@Entity(tableName = "alerts")
data class Alert(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val type: String,                    // phishing | blocked_call | daily_limit | mode_change
    val severity: String,                // danger | warning | info
    val title: String,
    val message: String,
    val timestamp: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "isRead") val read: Boolean = false,
    val callId: String? = null,          // 연관된 통화기록 ID
)
