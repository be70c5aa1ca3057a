/*
 * Room row for a number flagged as phishing; the phone string itself is the primary key, so each
 * number is stored once.
 */
package kr.belreria.ansim.data.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "phishing_numbers", indices = [Index("phone")])
data class PhishingNumber(
    @PrimaryKey val phone: String,
    val source: String = "",
    val reportCount: Int = 0,
    val category: String = "",
    val addedAt: Long = System.currentTimeMillis()
)
