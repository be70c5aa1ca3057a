/*
 * Tests AnsimRepository over the seeded database. It checks that its Flows follow writes, that the
 * outgoing check reads the stored contact and settings, and what analyzeAndRecord leaves behind.
 * Those side effects are the call record, an alert, spoken speech, billing, a usage log, and an
 * alert sent to the local server that StandIns starts. It also checks that today's statistics
 * count from local midnight.
 */
package kr.belreria.ansim

import android.speech.tts.TextToSpeech
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kr.belreria.ansim.analyzer.PhishingAnalyzer
import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.repository.AnsimRepository
import kr.belreria.ansim.service.OutgoingCallChecker
import kr.belreria.ansim.service.TtsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val standIns = StandIns()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(standIns)

    private val stubs get() = standIns.servers
    private lateinit var repo: AnsimRepository

    @Before
    fun setUp() {
        // Built after the rules have run, so the repository uses this test's new database and not
        // the one FreshApp closed.
        repo = AnsimRepository(db.contactDao(), db.callRecordDao(), db.alertDao(), db.settingsDao(), db.billingDao())
    }

    @Test
    fun flowsFollowChanges() = runBlocking<Unit> {
        withTimeout(5_000) {
            // UNDISPATCHED starts each collector at once, so all three are subscribed before the
            // writes below. first with a condition then waits for the emission that meets it.
            val contacts = async(start = CoroutineStart.UNDISPATCHED) { repo.contacts.first { l -> l.any { it.name == "이모" } } }
            val whitelist = async(start = CoroutineStart.UNDISPATCHED) { repo.whitelistedContacts.first { l -> l.any { it.name == "이모" } } }
            // Marking a1 read lowers the seeded unread count to 3.
            val unread = async(start = CoroutineStart.UNDISPATCHED) { repo.unreadAlertCount.first { it == 3 } }
            repo.addContact(Contact(name = "이모", phone = "010-3333-4444", isWhitelisted = true))
            repo.markAlertRead("a1")
            contacts.await(); whitelist.await(); unread.await()
        }
        // The seed has no blacklisted contacts.
        assertEquals(emptyList<Contact>(), repo.blacklistedContacts.first())
    }

    @Test
    fun outgoingCheckUsesTheStoredContactAndSettingsWhateverTheHyphens() = runBlocking<Unit> {
        val now = LocalTime.now()
        val hm = { t: LocalTime -> "%02d:%02d".format(t.hour, t.minute) }
        // A night window an hour ahead: never night now, and the limit is one call.
        repo.updateSettings(Settings(nightModeStart = hm(now.plusHours(1)), nightModeEnd = hm(now.plusHours(2)),
            maxDailyCallsPerContact = 1))
        // Lookup ignores hyphens: the digits-only query finds c1.
        assertEquals("c1", repo.findContactByPhone("01012345678")?.id)
        assertEquals(true, repo.checkOutgoingCall("01012345678").allowed)
        assertEquals(true, repo.checkOutgoingCall("010-1234-5678").allowed)
        assertEquals("화이트리스트에 없는 번호입니다", repo.checkOutgoingCall("010-5555-6666").reason)

        // One recorded call reaches the limit of 1 set above.
        db.contactDao().incrementDailyCount("c1")
        val verdict = repo.checkOutgoingCall("01012345678")
        // The repository's verdict equals the checker run directly on the stored contact and
        // settings.
        assertEquals(OutgoingCallChecker.check("01012345678", db.contactDao().getById("c1"), repo.getSettingsSync()), verdict)
        assertEquals("일일 통화 횟수(1회)를 초과했습니다", verdict.reason)
    }

    @Test
    fun dangerousTranscriptIsStoredWarnedAlertedSpokenAndBilled() = runBlocking<Unit> {
        TtsService.initialize(context)
        // Invokes the engine's init listener with SUCCESS, marking it ready before the analysis
        // speaks.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        val text = "검찰청 수사관입니다. 계좌 비밀번호를 지금 당장 알려주세요"

        // An empty name and a null contactId describe an unknown caller.
        repo.analyzeAndRecord("02-999-8888", "", null, "incoming", 45, text)

        val result = PhishingAnalyzer.analyze(text)
        val record = repo.callRecords.first().first()
        // The record's keywords are joined with "," without spaces, unlike the summary's ", ".
        assertEquals(listOf(3, "critical", "warned", PhishingAnalyzer.generateSummary(text, result), result.detectedKeywords.joinToString(",")),
            listOf(record.analysisStage, record.riskLevel, record.status, record.summary, record.keywords))
        assertTrue(record.keywords!!.contains("검찰,수사관"))
        val alert = repo.alerts.first().first { it.callId == record.id }
        // The name given was empty, and the phone number appears twice in the message.
        assertEquals(listOf("phishing", "danger", "🚨 보이스피싱 확인", "02-999-8888 (02-999-8888): ${result.description}"),
            listOf(alert.type, alert.severity, alert.title, alert.message))
        // The four seeded unread alerts plus this one.
        assertEquals(5, repo.unreadAlertCount.first())
        assertEquals("위험! 보이스피싱이에요! 지금 바로 끊으세요!", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        assertEquals(1, repo.getBillingSync().aiAnalysisUsed)
        assertEquals(listOf("ai_analysis" to record.id), repo.usageLogs.first().map { it.type to it.callId })

        // The server alert arrives asynchronously. Polling for up to 5 s, then counting, checks
        // that exactly one copy was sent.
        val end = System.currentTimeMillis() + 5_000
        while (stubs.receivedAlerts().none { "보이스피싱 확인" in it } && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(1, stubs.receivedAlerts().count { "보이스피싱 확인" in it })
    }

    @Test
    fun harmlessOutgoingCallIsSafeUnalertedAndCountsForTheContact() = runBlocking<Unit> {
        repo.analyzeAndRecord("010-1234-5678", "엄마", "c1", "outgoing", 60, "내일 점심 같이 먹자")
        val record = repo.callRecords.first().first()
        // Stage 1, safe and completed, with empty keywords.
        assertEquals(listOf("c1", "safe", "completed", 1, ""), listOf(record.contactId, record.riskLevel, record.status, record.analysisStage, record.keywords))
        // No new alert: only the four seeded ones remain.
        assertEquals(4, repo.alerts.first().size)
        // An outgoing call to a known contact raises its daily count.
        assertEquals(1, db.contactDao().getById("c1")!!.dailyCallCount)
        assertEquals(1, repo.getBillingSync().aiAnalysisUsed)

        // No transcript: no analysis, no billing; an incoming call leaves the count alone.
        repo.analyzeAndRecord("010-1234-5678", "엄마", "c1", "incoming", 10, null)
        // Without a transcript the newest record has no analysis stage.
        assertNull(repo.callRecords.first().first().analysisStage)
        assertEquals(1, repo.getBillingSync().aiAnalysisUsed)
        // Neither billing nor the daily count moves on this call.
        assertEquals(1, db.contactDao().getById("c1")!!.dailyCallCount)
    }

    @Test
    fun todayStatsCountSinceLocalMidnight() = runBlocking<Unit> {
        // Local midnight in the system time zone, as epoch milliseconds.
        val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // A baseline is taken because seeded records may already fall on today.
        val before = repo.getTodayStats()
        val dao = db.callRecordDao()
        dao.insert(CallRecord(phone = "1", direction = "incoming", timestamp = midnight - 60_000, riskLevel = "critical", status = "blocked"))
        // A record one minute before midnight is not counted.
        assertEquals(before, repo.getTodayStats())
        dao.insert(CallRecord(phone = "2", direction = "incoming", timestamp = midnight + 60_000, riskLevel = "high"))
        dao.insert(CallRecord(phone = "3", direction = "incoming", timestamp = midnight + 60_000, status = "blocked"))
        dao.insert(CallRecord(phone = "4", direction = "incoming", timestamp = midnight + 60_000, riskLevel = "medium"))
        // All three new records count in the first value. One of them counts in the second and one
        // in the third, and the medium-risk record in neither.
        assertEquals(Triple(before.first + 3, before.second + 1, before.third + 1), repo.getTodayStats())
    }
}
