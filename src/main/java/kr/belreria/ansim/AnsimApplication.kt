/*
 * Prepares the app at process start: offline handling and speech output are initialised on the
 * main thread, then a background coroutine fills the database with default and sample rows.
 * Settings, billing status and pairing each get one default row only when none exists, so repeated
 * launches add nothing. Sample contacts, call records and alerts are inserted together and refer
 * to each other by id, with times set relative to the moment of seeding. Because seeding is
 * launched and not awaited, onCreate returns before the rows exist.
 */
package kr.belreria.ansim

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kr.belreria.ansim.data.db.AnsimDatabase
import kr.belreria.ansim.data.entity.Alert
import kr.belreria.ansim.data.entity.BillingStatus
import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Pairing
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.service.OfflineManager
import kr.belreria.ansim.service.TtsService

class AnsimApplication : Application() {

    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the scope, and Dispatchers.IO
     * keeps the blocking database calls off the main thread; the scope is never cancelled, so it
     * lives as long as the process.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // 오프라인 매니저 초기화
        OfflineManager.initialize(this)
        // 음성 안내 엔진 준비
        TtsService.initialize(this)
        // Mock 데이터 시드 (DB 비어있을 때)
        seedDataIfEmpty()
    }

    /**
     * Each default row is guarded by its own null check, while all sample data shares a single
     * guard, so contacts, records and alerts are seeded together or not at all.
     */
    private fun seedDataIfEmpty() {
        scope.launch {
            val db = AnsimDatabase.getInstance(this@AnsimApplication)

            // 기본 설정 생성
            val settingsDao = db.settingsDao()
            // getSync returning null is taken to mean the table is empty; a default Settings() is
            // written only then, so saved user settings are never overwritten.
            if (settingsDao.getSync() == null) {
                settingsDao.insert(Settings())
            }

            // BillingStatus 생성
            val billingDao = db.billingDao()
            if (billingDao.getSync() == null) {
                billingDao.insert(BillingStatus())
            }

            // Pairing 생성
            val pairingDao = db.pairingDao()
            if (pairingDao.getSync() == null) {
                pairingDao.insert(Pairing())
            }

            // Mock 연락처
            val contactDao = db.contactDao()
            // The first sample contact's number serves as the marker that samples were already
            // seeded; if that contact is removed, the whole sample set is inserted again on the
            // next launch.
            if (contactDao.findByPhone("010-1234-5678") == null) {
                contactDao.insertAll(mockContacts())
                // Records are inserted after contacts because r1, r3 and r5 point at c1, c4 and c2
                // through contactId.
                db.callRecordDao().insertAll(mockCallRecords())
                db.alertDao().insertAll(mockAlerts())
            }
        }
    }

    /**
     * Every sample contact is whitelisted, and c1, c2 and c6 are also marked isOnAnsim; the number
     * in record r4 is deliberately absent here, matching its blocked reason.
     */
    private fun mockContacts(): List<Contact> = listOf(
        Contact(
            id = "c1", name = "엄마", phone = "010-1234-5678",
            photo = "👩", relationship = "엄마", isWhitelisted = true, isOnAnsim = true
        ),
        Contact(
            id = "c2", name = "아빠", phone = "010-2345-6789",
            photo = "👨", relationship = "아빠", isWhitelisted = true, isOnAnsim = true
        ),
        Contact(
            id = "c3", name = "선생님", phone = "010-3456-7890",
            photo = "👩‍🏫", relationship = "선생님", isWhitelisted = true
        ),
        Contact(
            id = "c4", name = "복지관", phone = "02-555-1234",
            photo = "🏢", relationship = "복지관", isWhitelisted = true
        ),
        Contact(
            id = "c5", name = "친구 민수", phone = "010-4567-8901",
            photo = "🧑", relationship = "친구", isWhitelisted = true
        ),
        Contact(
            id = "c6", name = "119 응급", phone = "119",
            photo = "🚑", relationship = "응급", isWhitelisted = true, isOnAnsim = true
        )
    )

    /**
     * now is read once so all records share one reference instant; for example, 3600000 ms places
     * r1 one hour back, and r6 at 36000000 ms is ten hours back.
     */
    private fun mockCallRecords(): List<CallRecord> {
        val now = System.currentTimeMillis()
        return listOf(
            CallRecord(
                id = "r1", contactId = "c1", contactName = "엄마",
                phone = "010-1234-5678", direction = "outgoing",
                timestamp = now - 3600000,
                duration = 180, status = "completed", riskLevel = "safe",
                analysisStage = 1,
                summary = "[안전] AI 1단계 분석 완료 (신뢰도 90%). 특이 키워드 없음. 안전한 통화입니다."
            ),
            CallRecord(
                id = "r2", contactName = "알 수 없음",
                phone = "02-999-8888", direction = "incoming",
                timestamp = now - 7200000,
                duration = 45, status = "warned", riskLevel = "high",
                analysisStage = 3,
                summary = "[위험] AI 3단계 분석 완료 (신뢰도 85%). 감지된 키워드: 금융감독원, 계좌, 긴급, 이체. 통화를 종료하고 보호자에게 확인하세요.",
                keywords = "금융감독원,계좌,긴급,이체"
            ),
            CallRecord(
                id = "r3", contactId = "c4", contactName = "복지관",
                phone = "02-555-1234", direction = "incoming",
                timestamp = now - 14400000,
                duration = 120, status = "completed", riskLevel = "safe"
            ),
            CallRecord(
                id = "r4", contactName = "010-9999-0000",
                phone = "010-9999-0000", direction = "incoming",
                timestamp = now - 21600000,
                duration = 0, status = "blocked", riskLevel = "safe",
                blockedReason = "화이트리스트에 없는 번호입니다"
            ),
            CallRecord(
                id = "r5", contactId = "c2", contactName = "아빠",
                phone = "010-2345-6789", direction = "outgoing",
                timestamp = now - 28800000,
                duration = 300, status = "completed", riskLevel = "safe",
                analysisStage = 1
            ),
            CallRecord(
                id = "r6", contactName = "대출상담",
                phone = "1588-0000", direction = "incoming",
                timestamp = now - 36000000,
                duration = 30, status = "warned", riskLevel = "critical",
                analysisStage = 3,
                summary = "[피싱] AI 3단계 분석 완료 (신뢰도 95%). 감지된 키워드: 대출, 승인, 저금리, 선입금, 계좌, 비밀번호. 즉시 통화를 종료하고 112에 신고하세요!",
                keywords = "대출,승인,저금리,선입금,계좌,비밀번호"
            )
        )
    }

    /**
     * Each alert reads the clock separately, so its time can differ from its record's by a few
     * milliseconds; a1, a2 and a3 match r2, r4 and r6 at 2, 6 and 10 hours back, while a4 has no
     * callId and sits 12 hours back.
     */
    private fun mockAlerts(): List<Alert> = listOf(
        Alert(
            id = "a1", type = "phishing",
            severity = "danger",
            title = "🚨 보이스피싱 의심",
            message = "알 수 없음 (02-999-8888): 금융감독원 사칭 의심 통화가 감지되었습니다.",
            timestamp = System.currentTimeMillis() - 7200000,
            callId = "r2"
        ),
        Alert(
            id = "a2", type = "blocked_call",
            severity = "info",
            title = "📵 수신 차단",
            message = "010-9999-0000: 화이트리스트에 없는 번호입니다",
            timestamp = System.currentTimeMillis() - 21600000,
            callId = "r4"
        ),
        Alert(
            id = "a3", type = "phishing",
            severity = "danger",
            title = "🚨 보이스피싱 확인",
            message = "대출상담 (1588-0000): 대출 사기 통화가 확인되었습니다. 즉시 112에 신고하세요!",
            timestamp = System.currentTimeMillis() - 36000000,
            callId = "r6"
        ),
        Alert(
            id = "a4", type = "daily_limit",
            severity = "warning",
            title = "⚠️ 일일 통화 제한",
            message = "일일 통화 횟수가 4회에 도달했습니다. (제한: 5회)",
            timestamp = System.currentTimeMillis() - 43200000
        )
    )
}
