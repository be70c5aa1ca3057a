/*
 * Checks the app's DAOs against the rows written on first start. FreshApp wraps each test as a
 * JUnit rule, and @Before waits for the seeding to finish. Each test then writes through one DAO
 * inside runBlocking and reads back with first() on a Flow or with a suspend getter. The
 * assertions cover order, filters, counts and what happens on missing ids or repeated keys.
 * seedAgain uses reflection to reach AnsimApplication's private seeding method and its coroutine
 * scope, so a second start can run inside one test.
 */
package kr.belreria.ansim

import android.database.sqlite.SQLiteConstraintException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kr.belreria.ansim.data.entity.Alert
import kr.belreria.ansim.data.entity.BillingStatus
import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Pairing
import kr.belreria.ansim.data.entity.PhishingNumber
import kr.belreria.ansim.data.entity.SafeZone
import kr.belreria.ansim.data.entity.Schedule
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.data.entity.UsageLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule val fresh = FreshApp()

    /**
     * awaitSeed runs before every test body, and every test below assumes the seeded ids c1..c6,
     * r1..r6 and a1..a4 are already stored.
     */
    @Before fun seeded() = awaitSeed()

    /** Runs the app's first-start seeding again, as a second launch would, and waits for it. */
    private fun seedAgain() = runBlocking<Unit> {
        // The cast throws ClassCastException unless the test's context is an AnsimApplication.
        val app = context as AnsimApplication
        // The seeding method is private, so it is looked up by name; renaming it fails here at run
        // time with NoSuchMethodException, not at compile time.
        AnsimApplication::class.java.getDeclaredMethod("seedDataIfEmpty").apply { isAccessible = true }.invoke(app)
        val scope = AnsimApplication::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(app) as CoroutineScope
        // Joining every child of the scope's Job waits for the work that the invoke started there,
        // so the reads that follow see the second seeding's result; a scope without a Job throws
        // at the !!.
        scope.coroutineContext[Job]!!.children.forEach { it.join() }
    }

    @Test
    fun firstStartSeedsOnceAndASecondStartAddsNothing() = runBlocking<Unit> {
        // Ids are sorted so the check does not depend on each DAO's own ordering.
        suspend fun seed() = Triple(db.contactDao().getAll().first().map { it.id }.sorted(),
            db.callRecordDao().getAll().first().map { it.id }.sorted(), db.alertDao().getAll().first().map { it.id }.sorted())
        // Seeding writes six contacts, six call records and four alerts, and the settings, billing
        // and pairing rows equal their data classes' defaults.
        assertEquals(Triple(listOf("c1", "c2", "c3", "c4", "c5", "c6"), listOf("r1", "r2", "r3", "r4", "r5", "r6"),
            listOf("a1", "a2", "a3", "a4")), seed())
        assertEquals(Settings(), db.settingsDao().getSync())
        assertEquals(BillingStatus(), db.billingDao().getSync())
        assertEquals(Pairing(), db.pairingDao().getSync())

        // These two changes must survive a second start: a non-default setting and one alert
        // marked read.
        db.settingsDao().insert(Settings(easyMode = true))
        db.alertDao().markRead("a1")
        seedAgain()
        // After seedAgain the counts stay 6, 6 and 4 and easyMode stays true; the unread count of
        // 3 (4 minus a1) shows that existing alert rows were not rewritten as unread.
        assertEquals(6 to 6, seed().let { it.first.size to it.second.size })
        assertEquals(4, seed().third.size)
        assertEquals(true, db.settingsDao().getSync()!!.easyMode)
        assertEquals(3, db.alertDao().getUnreadCount().first())
    }

    @Test
    fun contactsListsLookupAndDailyCounts() = runBlocking<Unit> {
        val dao = db.contactDao()
        // Setting createdAt a minute ahead makes both new contacts newer than every seeded one, so
        // getAll, newest first, lists gran (t + 1) before bad (t).
        val t = System.currentTimeMillis() + 60_000
        dao.insert(Contact(id = "bad", name = "사기꾼", phone = "070-1111-2222", isBlacklisted = true, createdAt = t))
        dao.insert(Contact(id = "gran", name = "할머니", phone = "010-7777-8888", isEmergency = true, createdAt = t + 1))
        assertEquals(listOf("gran", "bad"), dao.getAll().first().take(2).map { it.id })
        assertEquals(listOf("사기꾼"), dao.getBlacklisted().first().map { it.name })
        assertEquals(listOf("할머니"), dao.getEmergency().first().map { it.name })
        // Neither new contact is whitelisted, so only the seeded whitelist appears, ordered by
        // name rather than by id or creation time.
        assertEquals(listOf("c6", "c4", "c3", "c2", "c1", "c5"), dao.getWhitelisted().first().map { it.id }) // by name
        // Lookup works with the bare digits 01023456789 (c2) and with the hyphenated 02-555-1234
        // (c4); a number that matches no row gives null rather than throwing.
        assertEquals("c2", dao.findByPhone("01023456789")?.id)
        assertEquals("c4", dao.findByPhone("02-555-1234")?.id)
        assertNull(dao.findByPhone("010-2345-6780"))

        // c1 is incremented twice and c2 once, giving 2 and 1; an id with no row changes nothing
        // and does not throw.
        dao.incrementDailyCount("c1"); dao.incrementDailyCount("c1"); dao.incrementDailyCount("c2")
        dao.incrementDailyCount("nobody")
        assertEquals(2 to 1, dao.getById("c1")!!.dailyCallCount to dao.getById("c2")!!.dailyCallCount)
        // The reset covers every contact, seeded or new, so the only distinct count left is 0.
        dao.resetDailyCounts()
        assertEquals(listOf(0), dao.getAll().first().map { it.dailyCallCount }.distinct())
    }

    @Test
    fun callRecordsNewestFirstAndCounts() = runBlocking<Unit> {
        val dao = db.callRecordDao()
        val records = dao.getAll().first()
        // r1 is the newest seeded record, so newest-first order matches id order.
        assertEquals(listOf("r1", "r2", "r3", "r4", "r5", "r6"), records.map { it.id })
        // Keywords are stored as one comma-joined string, not as a list.
        assertEquals("금융감독원,계좌,긴급,이체", dao.getById("r2")!!.keywords)
        assertNull(dao.getById("r9"))

        // Taking since as 11 hours ago covers all six seeded records: 6 today, 2 dangerous, 1
        // blocked.
        val since = System.currentTimeMillis() - 11 * 3_600_000L
        assertEquals(listOf(6, 2, 1), listOf(dao.countToday(since), dao.countDangerous(since), dao.countBlocked(since)))
        // The new record counts only toward today (7): medium risk is not counted as dangerous,
        // and the rejected status is not counted as blocked.
        dao.insert(CallRecord(phone = "010-5", direction = "incoming", riskLevel = "medium", status = "rejected"))
        assertEquals(listOf(7, 2, 1), listOf(dao.countToday(since), dao.countDangerous(since), dao.countBlocked(since)))
        // since is exclusive: from r6's own time only r2 counts, not r6 (critical) itself.
        assertEquals(1, dao.countDangerous(records[5].timestamp))
    }

    @Test
    fun alertsUnreadCountFallsAfterMarkRead() = runBlocking<Unit> {
        val dao = db.alertDao()
        // Seeded alerts come back in id order, and all four start unread.
        assertEquals(listOf("a1", "a2", "a3", "a4"), dao.getAll().first().map { it.id })
        assertEquals(4, dao.getUnreadCount().first())
        // Marking a2 twice, plus an id with no row, lowers the count only once, from 4 to 3.
        dao.markRead("a2")
        dao.markRead("a2")
        dao.markRead("missing")
        assertEquals(3, dao.getUnreadCount().first())
        // The new alert is listed first and starts unread, so the count goes back to 4.
        dao.insert(Alert(id = "new", type = "info", severity = "info", title = "t", message = "m"))
        assertEquals("new", dao.getAll().first().first().id)
        assertEquals(4, dao.getUnreadCount().first())
    }

    @Test
    fun settingsRowKeepsEveryFieldThroughInsertAndUpdate() = runBlocking<Unit> {
        val dao = db.settingsDao()
        // Every field differs from its default, so a column that is dropped or mapped to the wrong
        // field shows up as a failed equality.
        val changed = Settings(
            protectionMode = "watch", maxDailyCallsPerContact = 3, nightModeStart = "21:30", nightModeEnd = "06:15",
            nightModeEnabled = false, autoBlockUnknown = false, callSummaryLevel = "brief", autoEndOnPhishing = true,
            autoResponseMessage = "나중에", easyMode = true, ttsEnabled = false, fontSize = 22, highContrast = true,
            autoBlockPhishingDb = false, locationModeEnabled = true, guardianPin = "1234", guardianPinEnabled = false,
            guardianEnabled = false, protectedPersonName = "김순자", notificationsEnabled = false,
            dangerAlertsEnabled = false, encryptionEnabled = false, outgoingControlEnabled = true,
            spamBlockEnabled = false, aiAnalysisEnabled = false, callSummaryEnabled = false,
        )
        dao.insert(changed)
        // Both readers, the suspend getSync and the Flow get, must return an equal data class.
        assertEquals(changed, dao.getSync())
        assertEquals(changed, dao.get().first())
        // back keeps the default id (row 1) and writes null over the stored name, checking that
        // update also stores nulls.
        val back = Settings(protectedPersonName = null, guardianEnabled = true, outgoingControlEnabled = false)
        dao.update(back)
        assertEquals(back, dao.getSync())
        assertEquals(back, dao.get().first())
        dao.update(Settings(id = 2, easyMode = true)) // no row 2: nothing written, row 1 untouched
        assertEquals(back, dao.getSync())
    }

    @Test
    fun billingRowAndUsageLogs() = runBlocking<Unit> {
        val dao = db.billingDao()
        // Every listed field differs from its default, so insert and getSync must round-trip them
        // all.
        val basic = BillingStatus(currentPlan = "basic", aiAnalysisUsed = 3, aiAnalysisLimit = 100, callSummaryUsed = 1,
            callSummaryLimit = 10, balance = 9000, monthlySpent = 1000, monthlyCap = 30000)
        dao.insert(basic)
        assertEquals(basic, dao.getSync())
        // update matches the row by its unchanged id and here raises aiAnalysisUsed from 3 to 4.
        dao.update(basic.copy(aiAnalysisUsed = 4))
        assertEquals(4, dao.get().first()!!.aiAnalysisUsed)

        dao.insertUsageLog(UsageLog(id = "old", date = 1_000, type = "ai_analysis", cost = 0))
        dao.insertUsageLog(UsageLog(id = "new", date = 2_000, type = "call_summary", cost = 50, callId = "r1"))
        // Logs come back newest date first (2000 before 1000), whatever order they were inserted
        // in.
        assertEquals(listOf("new", "old"), dao.getUsageLogs().first().map { it.id })
        // insertUsageLog does not replace, so a second log with the id old throws
        // SQLiteConstraintException. The inner runBlocking is needed because assertThrows takes a
        // non-suspending lambda.
        assertThrows(SQLiteConstraintException::class.java) {
            runBlocking { dao.insertUsageLog(UsageLog(id = "old", type = "x", cost = 1)) }
        }
    }

    @Test
    fun pairingPhishingNumbersSafeZonesAndSchedules() = runBlocking<Unit> {
        // Fields that are not passed keep their defaults; the row is read back through both
        // getSync and the Flow.
        db.pairingDao().insert(Pairing(paired = true, guardianName = "딸", guardianPhone = "010-2"))
        assertEquals("딸", db.pairingDao().getSync()!!.guardianName)
        assertEquals(true, db.pairingDao().get().first()!!.paired)

        val numbers = db.phishingNumberDao()
        // The hyphenated 02-999-8888 is found by its bare digits. deleteAll then removes the
        // builtin row but keeps the USER_REPORT one, leaving a count of 1.
        numbers.insertAll(listOf(PhishingNumber("02-999-8888", "builtin"), PhishingNumber("070-1234-0000", "USER_REPORT")))
        assertEquals("02-999-8888", numbers.findByPhone("029998888")?.phone)
        assertEquals(2, numbers.count())
        numbers.deleteAll()
        assertEquals(listOf(1, null), listOf(numbers.count(), numbers.findByPhone("02-999-8888")))
        assertEquals("USER_REPORT", numbers.findByPhone("07012340000")?.source)

        val home = SafeZone(name = "집", latitude = 37.5, longitude = 127.0)
        db.safeZoneDao().insert(home)
        db.safeZoneDao().insert(SafeZone(name = "복지관", latitude = 37.6, longitude = 127.1))
        // Deleting the same home object leaves only the second zone.
        db.safeZoneDao().delete(home)
        assertEquals(listOf("복지관"), db.safeZoneDao().getAll().first().map { it.name })

        val schedules = db.scheduleDao()
        // The schedules differ only in id, time and enabled flag, and all belong to c1.
        fun at(id: String, h: Int, m: Int, on: Boolean = true) =
            Schedule(id = id, contactId = "c1", contactName = "엄마", phone = "010-1234-5678", hour = h, minute = m, enabled = on)
        schedules.insert(at("b", 9, 30)); schedules.insert(at("c", 18, 0, on = false)); schedules.insert(at("a", 9, 5))
        // Inserted at 9:30, 18:00 and 9:05, they come back sorted by time of day, not in insertion
        // order.
        assertEquals(listOf("a", "b", "c"), schedules.getAll().first().map { it.id })
        // c was inserted with on = false, so getEnabled leaves it out; order is compared as a set.
        assertEquals(setOf("a", "b"), schedules.getEnabled().first().map { it.id }.toSet())
    }
}
