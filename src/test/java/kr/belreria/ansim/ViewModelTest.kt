/*
 * Checks four view-model jobs against the app's database under Robolectric. Each test builds a
 * PhoneViewModel or GuardianViewModel on the test application and starts a job. It then drives the
 * main looper until the job completes and reads the stored rows back through the DAOs with
 * runBlocking, so the assertions see what the job wrote. The daily-limit test depends on order:
 * the reset date goes into shared preferences before the first view model is built, and the count
 * is raised again afterwards to test the same day.
 */
package kr.belreria.ansim

import android.app.Application
import android.content.Context
import android.os.Looper
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kr.belreria.ansim.data.entity.Pairing
import kr.belreria.ansim.viewmodel.GuardianViewModel
import kr.belreria.ansim.viewmodel.PhoneViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** View-model jobs that no screen test reaches: the daily limit's new day, the mode change, whitelisting, the pairing code. */
@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    @get:Rule val freshApp = FreshApp()

    /**
     * The cast is needed because both view models are constructed with an Application.
     */
    private val app get() = context as Application

    /** Runs the main looper (where viewModelScope resumes) until the job is done. */
    private fun Job.done() = pollUntil("view-model job did not finish") { shadowOf(Looper.getMainLooper()).idle(); isCompleted }

    private fun setMomCount(count: Int) = runBlocking {
        db.contactDao().update(db.contactDao().getById("c1")!!.copy(dailyCallCount = count))
    }

    /**
     * Waits for the check job to finish before reading callCheckResult, so the value is the answer
     * to this call; the !! fails the test if the job set no result.
     */
    private fun callMom(vm: PhoneViewModel) = vm.run { checkAndCall("010-1234-5678").done(); callCheckResult.value!! }

    @Test
    fun dailyLimitCountsOnlyTodaysCalls() {
        changeSettings { it.copy(nightModeEnabled = false) }
        // The last reset was yesterday: yesterday's five calls no longer count.
        context.getSharedPreferences("ansim", Context.MODE_PRIVATE).edit()
            .putString("dailyCountResetDate", LocalDate.now().minusDays(1).toString()).commit()
        setMomCount(5)
        val vm = PhoneViewModel(app)
        assertTrue(callMom(vm).allowed)
        // The first check on a new day zeroes the stored count, so yesterday's five calls read
        // back as 0.
        assertEquals(0, runBlocking { db.contactDao().getById("c1")!!.dailyCallCount })

        // Five calls today refuse the next one, also after a restart on the same day.
        setMomCount(5)
        val limit = "일일 통화 횟수(5회)를 초과했습니다"
        assertEquals(limit, callMom(vm).reason)
        // A second, fresh view model gives the same refusal, so the limit rests on the stored
        // count and date rather than on state kept in the first instance.
        assertEquals(limit, callMom(PhoneViewModel(app)).reason)
    }

    @Test
    fun protectionModeChangeIsStoredAndAlerted() {
        GuardianViewModel(app).updateProtectionMode("watch").done()
        assertEquals("watch", runBlocking { db.settingsDao().getSync()!!.protectionMode })
        val alert = runBlocking { db.alertDao().getAll().first() }.single { it.type == "mode_change" }
        assertEquals("보호 모드가 '지켜보기'(으)로 변경되었습니다.", alert.message)
    }

    @Test
    fun whitelistingABlacklistedNumberLiftsTheBlacklist() {
        // Puts c5 on the blacklist first, so the whitelist call has a flag to lift.
        runBlocking { db.contactDao().update(db.contactDao().getById("c5")!!.copy(isBlacklisted = true, isWhitelisted = false)) }
        val c5 = runBlocking { db.contactDao().getById("c5")!! }
        GuardianViewModel(app).addToWhitelist(c5.name, c5.phone, c5.relationship).done()
        val after = runBlocking { db.contactDao().getById("c5")!! }
        assertEquals(true to false, after.isWhitelisted to after.isBlacklisted)
    }

    @Test
    fun pairingCodeHasSixDigitsExpiresInFiveMinutesAndKeepsTheGuardian() {
        // A paired guardian is stored beforehand so the test can show that making a code leaves
        // these fields alone.
        runBlocking { db.pairingDao().insert(Pairing(paired = true, guardianName = "홍길동", guardianPhone = "010-2222-3333")) }
        val before = System.currentTimeMillis()
        PhoneViewModel(app).generatePairingCode().done()
        val after = System.currentTimeMillis()
        val pairing = runBlocking { db.pairingDao().getSync()!! }
        // Six digits with no leading zero: 482913 passes and 048291 fails; the code itself is the
        // failure message.
        assertTrue(pairing.pairingCode, pairing.pairingCode.matches(Regex("[1-9][0-9]{5}")))
        // The exact generation time is unknown, so the expiry is bounded by the clock read before
        // and after the job, each plus 300 000 ms (five minutes).
        assertTrue(pairing.codeExpiry in before + 300_000..after + 300_000)
        assertEquals(true to "홍길동", pairing.paired to pairing.guardianName)
    }
}
