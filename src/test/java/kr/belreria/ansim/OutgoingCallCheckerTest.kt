package kr.belreria.ansim

import java.time.LocalTime
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.service.OutgoingCallChecker
import org.junit.Assert.assertEquals
import org.junit.Test

/** Night windows are built around the real clock with an hour's margin, so any hour gives the same result. */
class OutgoingCallCheckerTest {
    private val now = LocalTime.now()
    private fun hm(t: LocalTime) = "%02d:%02d".format(t.hour, t.minute)
    private fun night(start: String, end: String) = Settings(nightModeStart = start, nightModeEnd = end)
    private val nightNow = night(hm(now.minusHours(1)), hm(now.plusHours(1)))
    private val dayOnly = Settings(nightModeEnabled = false)
    private val mom = Contact(name = "엄마", phone = "010-1234-5678", isWhitelisted = true)

    private fun reason(phone: String, contact: Contact?, settings: Settings) =
        OutgoingCallChecker.check(phone, contact, settings).let { if (it.allowed) "ok" else it.reason }

    @Test
    fun rulesApplyInOrderBlacklistWhitelistNightLimit() {
        val blacklist = "블랙리스트에 등록된 번호입니다"
        val whitelist = "화이트리스트에 없는 번호입니다"
        val nightMsg = "야간 시간대(${nightNow.nightModeStart}~${nightNow.nightModeEnd})에는 발신이 제한됩니다"
        val limit = "일일 통화 횟수(5회)를 초과했습니다"
        val atLimit = mom.copy(dailyCallCount = 5)

        assertEquals(blacklist, reason("119", mom.copy(phone = "119", isBlacklisted = true), nightNow))
        assertEquals(whitelist, reason("010-1", mom.copy(isWhitelisted = false, dailyCallCount = 9), nightNow))
        assertEquals(whitelist, reason("010-1", null, dayOnly))
        assertEquals(nightMsg, reason(mom.phone, atLimit, nightNow))
        assertEquals(limit, reason(mom.phone, atLimit, dayOnly))
        assertEquals("ok", reason(mom.phone, mom.copy(dailyCallCount = 4), dayOnly))
        // Emergency numbers pass the whitelist and the night window, with or without a contact.
        for (emergency in listOf("119", "112", "110")) {
            assertEquals("ok", reason(emergency, mom.copy(phone = emergency), nightNow))
            assertEquals("ok", reason(emergency, null, nightNow))
        }
    }

    @Test
    fun watchModeSkipsOnlyTheWhitelist() {
        val watch = dayOnly.copy(protectionMode = "watch")
        assertEquals("ok", reason("010-9999-0000", null, watch))
        assertEquals("블랙리스트에 등록된 번호입니다", reason("010-1", mom.copy(isBlacklisted = true), watch))
        assertEquals(false, OutgoingCallChecker.check("010-9999-0000", null, nightNow.copy(protectionMode = "watch")).allowed)
    }

    @Test
    fun nightWindowMayWrapPastMidnight() {
        // start > end wraps: [now-1h, 24:00) holds now (or [23:00, now+1h) just after midnight).
        val wrapping = if (now.hour >= 1) night(hm(now.minusHours(1)), "00:00") else night("23:00", hm(now.plusHours(1)))
        assertEquals(false, OutgoingCallChecker.check(mom.phone, mom, wrapping).allowed)
        // start < end does not wrap: a window an hour ahead (or behind, late at night) leaves now out.
        val ahead = if (now.hour < 22) night(hm(now.plusHours(1)), hm(now.plusHours(2)))
        else night(hm(now.minusHours(2)), hm(now.minusHours(1)))
        assertEquals("ok", reason(mom.phone, mom, ahead))
        // Its complement wraps (or not, near midnight) and leaves now out as well.
        assertEquals("ok", reason(mom.phone, mom, night(hm(now.plusHours(1)), hm(now.minusHours(1)))))
    }
}
