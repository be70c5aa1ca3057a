/*
 * Checks AnsimCallScreeningService against the database. Each test adjusts the stored settings or
 * contacts, screens a number through the service, and reads back both the response and the reason
 * saved on the blocked call record. The rules covered are the manifest declaration, the whitelist
 * in the default mode, the blacklist taking precedence, the built-in phishing list and its off
 * switch, and the night window. Watch mode and autoBlockUnknown are also checked as ways of
 * letting strangers through.
 */
package kr.belreria.ansim

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.telecom.CallScreeningService
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.service.AnsimCallScreeningService
import kr.belreria.ansim.service.PhishingDbService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder

@RunWith(RobolectricTestRunner::class)
class CallScreeningTest {
    @get:Rule val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(StandIns())

    /**
     * Reads the current row and writes back the changed copy, so each call keeps earlier changes;
     * getSync()!! needs the settings row to exist already.
     */
    private fun settings(change: Settings.() -> Settings) =
        runBlocking { db.settingsDao().insert(db.settingsDao().getSync()!!.change()) }

    /**
     * Zero-padded hours and minutes; 9:05 becomes "09:05", for example.
     */
    private fun hhmm(t: LocalTime) = "%02d:%02d".format(t.hour, t.minute)

    /** A night window around now (an hour either side), or one that leaves out the hours around now. */
    private fun Settings.night(now: Boolean) = LocalTime.now().let {
        // With now true, the window runs from an hour ago to an hour ahead (at 14:30, from 13:30
        // to 15:30); with false it runs from 15:30 to 13:30 across midnight, which leaves now out.
        if (now) copy(nightModeEnabled = true, nightModeStart = hhmm(it.minusHours(1)), nightModeEnd = hhmm(it.plusHours(1)))
        else copy(nightModeEnabled = true, nightModeStart = hhmm(it.plusHours(1)), nightModeEnd = hhmm(it.minusHours(1)))
    }

    /** Screens an incoming call and returns true when the service blocked (disallowed and rejected) it. */
    private fun blocked(number: String): Boolean {
        // A fresh service instance for each screening, so lastRespondToCallInput belongs to this
        // number only.
        val service = Robolectric.setupService(AnsimCallScreeningService::class.java)
        service.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:$number")).build())
        // The response may come after onScreenCall returns, so this polls every 20 ms for up to 10
        // seconds and fails with the number in the message.
        val end = System.currentTimeMillis() + 10_000
        while (!shadowOf(service).lastRespondToCallInput.isPresent) {
            check(System.currentTimeMillis() < end) { "no response for $number" }
            Thread.sleep(20)
        }
        val response: CallScreeningService.CallResponse = shadowOf(service).lastRespondToCallInput.get().callResponse
        // A block must both disallow and reject the call; an allowed call must do neither.
        assertEquals(response.disallowCall, response.rejectCall)
        return response.disallowCall
    }

    /**
     * Reasons of blocked records for this exact phone string, in the order getAll returns them; an
     * allowed number gives an empty list.
     */
    private fun blockedReason(number: String) = runBlocking {
        db.callRecordDao().getAll().first().filter { it.phone == number && it.status == "blocked" }
            .map { it.blockedReason }
    }

    @Test
    fun declaredScreeningServiceBlocksStrangersAndLetsFamilyThrough() {
        val found = context.packageManager.queryIntentServices(
            Intent(CallScreeningService.SERVICE_INTERFACE).setPackage(context.packageName), 0)
        // Exactly one screening service must be declared in the package, and it must require
        // BIND_SCREENING_SERVICE.
        assertEquals(listOf(AnsimCallScreeningService::class.java.name), found.map { it.serviceInfo.name })
        assertEquals(Manifest.permission.BIND_SCREENING_SERVICE, found.single().serviceInfo.permission)

        // With night mode off, the stranger is blocked by the whitelist rule while 010-1234-5678
        // passes.
        settings { copy(nightModeEnabled = false) }
        assertTrue(blocked("010-9999-1111"))
        assertEquals(listOf("화이트리스트에 없는 번호입니다"), blockedReason("010-9999-1111"))
        assertFalse(blocked("010-1234-5678"))
        assertEquals(emptyList<String>(), blockedReason("010-1234-5678"))
    }

    @Test
    fun blacklistBlocksBeforeAnyOtherRule() {
        runBlocking {
            // The contact is both whitelisted and blacklisted, so the blacklist has to win.
            db.contactDao().insert(Contact(name = "스팸", phone = "010-7777-1111", isWhitelisted = true, isBlacklisted = true))
        }
        // Watch mode with the night window and the phishing check off leaves only the blacklist
        // able to block.
        settings { copy(protectionMode = "watch", nightModeEnabled = false, autoBlockPhishingDb = false) }
        assertTrue(blocked("010-7777-1111"))
        assertEquals(listOf("블랙리스트에 등록된 번호입니다"), blockedReason("010-7777-1111"))
    }

    @Test
    fun phishingDbBlocksUnlessCallerIsWhitelistedOrTheCheckIsOff() {
        runBlocking {
            // Loads the built-in phishing list before any screening.
            PhishingDbService.initialize(context)
            db.contactDao().insert(Contact(name = "은행", phone = "02-1234-5678", isWhitelisted = true))
        }
        // Watch mode and no night window: only the phishing rule can block.
        settings { copy(protectionMode = "watch", nightModeEnabled = false) }

        assertTrue(blocked("029998888"))
        // The reason names the list source and the report count, and the block raises both a
        // phishing alert and a blocked_call alert whose messages contain the number.
        assertEquals(listOf("피싱 신고 번호 (builtin, 신고 120건)"), blockedReason("029998888"))
        val alerts = runBlocking { db.alertDao().getAll().first() }.filter { "029998888" in it.message }
        assertEquals(setOf("phishing", "blocked_call"), alerts.map { it.type }.toSet())

        assertFalse(blocked("02-1234-5678"))   // built-in phishing number, but whitelisted

        settings { copy(autoBlockPhishingDb = false) }
        // A different string from 029998888, so blockedReason cannot pick up the earlier block.
        assertFalse(blocked("02-999-8888"))
        assertEquals(emptyList<String>(), blockedReason("02-999-8888"))
    }

    @Test
    fun nightWhitelistAndUnknownRulesWithPhishingCheckOnAndOff() {
        // Runs the same steps with the phishing check on and then off, using a separate stranger
        // number in each pass so reasons from the first pass do not show up in the second.
        for (phishingDb in listOf(true, false)) {
            val stranger = if (phishingDb) "010-5555-0001" else "010-5555-0002"
            // Watch mode with the window covering now: strangers fall to the night rule, while
            // 01012345678 still passes even though it is written without dashes.
            settings { night(now = true).copy(autoBlockPhishingDb = phishingDb, protectionMode = "watch") }
            assertTrue(blocked(stranger))
            assertEquals(listOf("야간 시간대 수신 차단"), blockedReason(stranger))
            assertFalse(blocked("01012345678"))    // 엄마, stored as 010-1234-5678

            // Moving the window away from now and switching to ansim mode makes the whitelist rule
            // the one that blocks.
            settings { night(now = false).copy(protectionMode = "ansim") }
            assertTrue(blocked(stranger))
            assertEquals("화이트리스트에 없는 번호입니다", blockedReason(stranger).first())   // newest first
            settings { copy(protectionMode = "watch") }
            // Watch mode alone lets the stranger through.
            assertFalse(blocked(stranger))
            settings { copy(protectionMode = "ansim", autoBlockUnknown = false) }
            // In ansim mode with autoBlockUnknown off, the stranger also passes.
            assertFalse(blocked(stranger))
            // Restores autoBlockUnknown, so the next pass starts from the same settings.
            settings { copy(autoBlockUnknown = true) }
        }
    }
}
