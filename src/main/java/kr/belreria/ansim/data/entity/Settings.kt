/*
 * Keeps app-wide preferences as one Room row covering protection, night mode, accessibility,
 * guardian PIN and feature toggles; every column has a default, so Settings() alone gives a
 * complete row.
 */
package kr.belreria.ansim.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Instances built without an explicit id all get primary key 1, so they point at the same row;
 * night mode bounds are stored as text times, not minutes or timestamps.
 */
@Entity(tableName = "settings")
data class Settings(
    @PrimaryKey val id: Int = 1,
    val protectionMode: String = "ansim",
    val maxDailyCallsPerContact: Int = 5,
    val nightModeStart: String = "22:00",
    val nightModeEnd: String = "07:00",
    val nightModeEnabled: Boolean = true,
    val autoBlockUnknown: Boolean = true,
    val callSummaryLevel: String = "detailed",
    val autoEndOnPhishing: Boolean = false,
    val autoResponseMessage: String = "잠시만요, 보호자에게 확인 중입니다.",
    val easyMode: Boolean = false,
    val ttsEnabled: Boolean = true,
    val fontSize: Int = 16,
    val highContrast: Boolean = false,
    val autoBlockPhishingDb: Boolean = true,
    val locationModeEnabled: Boolean = false,
    val guardianPin: String = "",
    val guardianPinEnabled: Boolean = true,  // PIN 잠금 활성화 여부 (기본: ON)
    val guardianEnabled: Boolean = true,
    val protectedPersonName: String? = null,
    val notificationsEnabled: Boolean = true,
    val dangerAlertsEnabled: Boolean = true,
    val encryptionEnabled: Boolean = true,
    val outgoingControlEnabled: Boolean = false,
    val spamBlockEnabled: Boolean = true,
    val aiAnalysisEnabled: Boolean = true,
    val callSummaryEnabled: Boolean = true
)
