/*
 * Screens each incoming call on a background coroutine, which reads the settings and the contact
 * that matches the number, then runs an ordered chain of rules: blacklist, phishing lookup, night
 * hours, whitelist and unknown-number blocking. Every branch ends in one respondToCall. Each
 * blocking branch records the call and an alert through logBlockedCall. When the phishing lookup
 * runs and finds nothing, checkRemainingRules applies the night and unknown-number rules in place
 * of the main chain.
 */
package kr.belreria.ansim.service

import android.telecom.Call
import android.telecom.CallScreeningService
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kr.belreria.ansim.data.db.AnsimDatabase
import kr.belreria.ansim.data.entity.Alert
import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.data.entity.Settings

/**
 * AnsimCallScreeningService
 *
 * Android CallScreeningService API를 활용해 수신 전화를 OS 레벨에서 직접 차단합니다.
 *
 * 처리 우선순위:
 *   1) 블랙리스트 → 즉시 차단
 *   2) 피싱번호DB → 차단
 *   3) 야간 모드 → 차단
 *   4) 화이트리스트 유저 → 무조건 허용
 *   5) 미등록 번호 (autoBlockUnknown ON) → 차단
 *   6) 그 외 → 허용
 */
class AnsimCallScreeningService : CallScreeningService() {

    /**
     * SupervisorJob keeps a failure in one call's coroutine from cancelling the scope for later
     * calls, and the IO dispatcher carries the database work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onScreenCall(callDetails: Call.Details) {
        // The handle's scheme-specific part is the bare number; with no handle the number becomes
        // an empty string, which still goes through every rule.
        val incomingNumber = callDetails.handle?.schemeSpecificPart ?: ""
        val db = AnsimDatabase.getInstance(applicationContext)

        // onScreenCall returns at once, and the response is sent later from this coroutine.
        scope.launch {
            // Settings may be null; each feature check then fails its "== true" test and counts as
            // off, and the mode falls back to "ansim".
            val settings = db.settingsDao().getSync()

            // ── 연락처 조회 ────────────────────────────────────────
            val contact = db.contactDao().findByPhone(normalizePhone(incomingNumber))
            // Both flags are false when no contact matches the normalized number.
            val isWhitelisted = contact?.isWhitelisted == true
            val isBlacklisted = contact?.isBlacklisted == true
            // Names fall back to the raw number, so logs and alerts always have a caller label.
            val callerName = contact?.name ?: incomingNumber

            val protectionMode = settings?.protectionMode ?: "ansim"

            val response = CallResponse.Builder()

            // ── 1) 블랙리스트 차단 ─────────────────────────────────
            if (isBlacklisted) {
                // The blacklist is checked before the whitelist, so a contact flagged as both is
                // rejected.
                response.setDisallowCall(true)
                response.setRejectCall(true)
                logBlockedCall(db, incomingNumber, callerName, "블랙리스트에 등록된 번호입니다")
                TtsService.speakBlocked("블랙리스트 번호가 차단되었어요.")
                respondToCall(callDetails, response.build())
                return@launch
            }

            // ── 2) 피싱번호 DB 자동 차단 ──────────────────────────────
            if (settings?.autoBlockPhishingDb == true && !isWhitelisted) {
                // The lookup gets the raw number, not the normalized one, and returns null when
                // the number is not listed.
                val phishingData = PhishingDbService.isPhishingNumber(applicationContext, incomingNumber)
                if (phishingData != null) {
                    response.setDisallowCall(true)
                    response.setRejectCall(true)
                    val reason = "피싱 신고 번호 (${phishingData.source}, 신고 ${phishingData.reportCount}건)"
                    // Only this path marks the record "high" risk. It also produces two alerts:
                    // the blocked-call alert from logBlockedCall and the phishing alert below.
                    logBlockedCall(db, incomingNumber, callerName, reason, riskLevel = "high")
                    db.alertDao().insert(
                        Alert(
                            type = "phishing", severity = "danger",
                            title = "🚨 피싱번호 자동 차단",
                            message = "$incomingNumber: $reason"
                        )
                    )
                    TtsService.speakBlocked("알려진 피싱 번호가 자동으로 차단되었어요.")
                    respondToCall(callDetails, response.build())
                    return@launch
                }
                // Steps 3–5 below are skipped on this path. The helper does not speak a block
                // message, and it announces callerName rather than the unknown-caller text.
                checkRemainingRules(
                    response, settings, protectionMode, isWhitelisted,
                    db, incomingNumber, callerName, callDetails
                )
                return@launch
            }

            // ── 3) 야간 모드 ──────────────────────────────────────────
            if (settings?.nightModeEnabled == true && isNightTime(settings.nightModeStart, settings.nightModeEnd)) {
                // Whitelisted callers are not blocked at night and fall through to step 4.
                if (!isWhitelisted) {
                    response.setDisallowCall(true)
                    response.setRejectCall(true)
                    logBlockedCall(db, incomingNumber, callerName, "야간 시간대 수신 차단")
                    TtsService.speakBlocked("야간 시간에 차단되었어요.")
                    respondToCall(callDetails, response.build())
                    return@launch
                }
            }

            // ── 4) 화이트리스트 → 무조건 허용 ─────────────────────────
            if (isWhitelisted) {
                response.setDisallowCall(false)
                if (settings?.ttsEnabled == true) {
                    TtsService.speakIncomingCall(contact?.name ?: "모르는 번호", true)
                }
                respondToCall(callDetails, response.build())
                return@launch
            }

            // ── 5) 미등록 번호 자동 차단 ──────────────────────────────
            if (settings?.autoBlockUnknown == true && protectionMode != "watch") {
                // Any mode other than "watch", including the default "ansim", blocks here. This
                // also covers saved contacts that are not whitelisted.
                response.setDisallowCall(true)
                response.setRejectCall(true)
                logBlockedCall(db, incomingNumber, callerName, "화이트리스트에 없는 번호입니다")
                TtsService.speakBlocked("등록되지 않은 번호가 차단되었어요.")
                respondToCall(callDetails, response.build())
                return@launch
            }

            // ── 6) TTS 수신 전화 알림 ─────────────────────────────────
            response.setDisallowCall(false)
            // isWhitelisted is always false here, because step 4 has already returned.
            if (settings?.ttsEnabled == true) {
                TtsService.speakIncomingCall(contact?.name ?: "모르는 번호", isWhitelisted)
            }
            respondToCall(callDetails, response.build())
        }
    }

    /** 피싱 DB에 없는 번호에 대해 야간 모드·미등록 번호 규칙을 적용하고 응답합니다. */
    private suspend fun checkRemainingRules(
        response: CallResponse.Builder,
        settings: Settings?,
        mode: String,
        isWhitelisted: Boolean,
        db: AnsimDatabase,
        number: String,
        name: String,
        callDetails: Call.Details
    ) {
        // The night rule wins over the unknown-number rule, and the call is allowed only when
        // neither applies.
        if (settings?.nightModeEnabled == true && isNightTime(settings.nightModeStart, settings.nightModeEnd) && !isWhitelisted) {
            response.setDisallowCall(true)
            response.setRejectCall(true)
            logBlockedCall(db, number, name, "야간 시간대 수신 차단")
        } else if (!isWhitelisted && settings?.autoBlockUnknown == true && mode != "watch") {
            response.setDisallowCall(true)
            response.setRejectCall(true)
            logBlockedCall(db, number, name, "화이트리스트에 없는 번호입니다")
        } else {
            response.setDisallowCall(false)
            if (settings?.ttsEnabled == true) {
                TtsService.speakIncomingCall(name, isWhitelisted)
            }
        }
        respondToCall(callDetails, response.build())
    }

    /**
     * Records default to "safe" risk; only the phishing path passes "high".
     */
    private suspend fun logBlockedCall(
        db: AnsimDatabase,
        number: String,
        name: String,
        reason: String,
        riskLevel: String = "safe"
    ) {
        val record = CallRecord(
            phone = number,
            contactName = name,
            direction = "incoming",
            duration = 0,
            status = "blocked",
            riskLevel = riskLevel,
            blockedReason = reason
        )
        db.callRecordDao().insert(record)
        // The alert carries record.id to tie it to the call record inserted just before.
        db.alertDao().insert(
            Alert(
                type = "blocked_call", severity = "info",
                title = "📵 수신 차단",
                message = "$name ($number): $reason",
                callId = record.id
            )
        )
    }

    private fun isNightTime(start: String, end: String): Boolean {
        val now = LocalTime.now()
        val s = LocalTime.parse(start)
        val e = LocalTime.parse(end)
        // For 22:00–07:00, start is not before end, so the window wraps midnight: 23:30 and 06:00
        // match, 12:00 does not. For 13:00–15:00 the range is inclusive. Equal start and end match
        // all day. Strings that LocalTime.parse cannot read throw.
        return if (s < e) now in s..e else now >= s || now <= e
    }

    /**
     * Keeps only digits and '+', e.g. "+82 10-1234-5678" becomes "+821012345678".
     */
    private fun normalizePhone(phone: String) =
        phone.replace(Regex("[^0-9+]"), "")
}
