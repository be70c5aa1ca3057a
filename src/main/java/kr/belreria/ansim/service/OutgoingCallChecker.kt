package kr.belreria.ansim.service

import java.time.LocalTime
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Settings

object OutgoingCallChecker {

    private val emergencyNumbers = listOf("119", "112", "110")

    /**
     * Rules are checked in order: blacklist, whitelist, night, daily limit. The first failure is
     * returned.
     */
    fun check(phone: String, contact: Contact?, settings: Settings): CallCheckResult {
        // 블랙리스트 최우선 차단 (긴급번호 포함)
        if (contact?.isBlacklisted == true) {
            return CallCheckResult(false, "블랙리스트에 등록된 번호입니다")
        }

        // watch 모드가 아닌 경우 화이트리스트 필수 (긴급번호 제외)
        if (settings.protectionMode != "watch") {
            // A null contact fails here outside watch mode, unless it is an emergency number.
            if (contact?.isWhitelisted != true && phone !in emergencyNumbers) {
                return CallCheckResult(false, "화이트리스트에 없는 번호입니다")
            }
        }

        // 야간 모드 제한
        if (settings.nightModeEnabled && isNightTime(settings.nightModeStart, settings.nightModeEnd)) {
            if (phone !in emergencyNumbers) {
                return CallCheckResult(false, "야간 시간대(${settings.nightModeStart}~${settings.nightModeEnd})에는 발신이 제한됩니다")
            }
        }

        // 일일 통화 제한
        if (contact != null && contact.dailyCallCount >= settings.maxDailyCallsPerContact) {
            return CallCheckResult(false, "일일 통화 횟수(${settings.maxDailyCallsPerContact}회)를 초과했습니다")
        }

        return CallCheckResult(true)
    }

    private fun isNightTime(start: String, end: String): Boolean {
        val now = LocalTime.now()
        // Throws if start or end is not an ISO time such as "22:00".
        val s = LocalTime.parse(start)
        val e = LocalTime.parse(end)
        return when {
            s < e -> now in s..e
            else -> now >= s || now <= e
        }
    }
}
