/*
 * Wraps the Room DAOs behind one repository. List data is exposed as Flows taken straight from the
 * DAOs, while settings and billing are single rows that are mapped to default objects when the row
 * is missing. Writes go through suspend functions. analyzeAndRecord ties several of them together:
 * it runs the phishing analyzer on a transcript and stores the call record. For high or critical
 * risk it also raises a guardian alert and a voice warning. It then counts the analysis in billing
 * and the usage log.
 */
package kr.belreria.ansim.repository

import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kr.belreria.ansim.analyzer.PhishingAnalyzer
import kr.belreria.ansim.data.dao.AlertDao
import kr.belreria.ansim.data.dao.BillingDao
import kr.belreria.ansim.data.dao.CallRecordDao
import kr.belreria.ansim.data.dao.ContactDao
import kr.belreria.ansim.data.dao.SettingsDao
import kr.belreria.ansim.data.entity.Alert
import kr.belreria.ansim.data.entity.BillingStatus
import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.data.entity.UsageLog
import kr.belreria.ansim.service.CallCheckResult
import kr.belreria.ansim.service.OfflineManager
import kr.belreria.ansim.service.OutgoingCallChecker
import kr.belreria.ansim.service.TtsService

/**
 * 화면(ViewModel)과 Room DAO 사이의 저장소.
 * 설정·과금은 단일 행이라, 행이 아직 없으면 기본값을 돌려줍니다.
 */
class AnsimRepository(
    private val contactDao: ContactDao,
    private val callRecordDao: CallRecordDao,
    private val alertDao: AlertDao,
    private val settingsDao: SettingsDao,
    private val billingDao: BillingDao,
) {
    val contacts: Flow<List<Contact>> = contactDao.getAll()
    val emergencyContacts: Flow<List<Contact>> = contactDao.getEmergency()
    val whitelistedContacts: Flow<List<Contact>> = contactDao.getWhitelisted()
    val blacklistedContacts: Flow<List<Contact>> = contactDao.getBlacklisted()
    val callRecords: Flow<List<CallRecord>> = callRecordDao.getAll()
    val alerts: Flow<List<Alert>> = alertDao.getAll()
    val unreadAlertCount: Flow<Int> = alertDao.getUnreadCount()
    /**
     * A missing row becomes Settings() on every emission, so collectors never see null; nothing is
     * written until updateSettings runs.
     */
    val settings: Flow<Settings> = settingsDao.get().map { it ?: Settings() }
    val billing: Flow<BillingStatus> = billingDao.get().map { it ?: BillingStatus() }
    val usageLogs: Flow<List<UsageLog>> = billingDao.getUsageLogs()

    /**
     * Same default as the settings flow but read once; checkOutgoingCall uses it for the current
     * settings.
     */
    suspend fun getSettingsSync(): Settings = settingsDao.getSync() ?: Settings()

    /** insert(REPLACE)로 저장하므로 행이 아직 없어도 남습니다. */
    suspend fun updateSettings(settings: Settings) = settingsDao.insert(settings)

    suspend fun getBillingSync(): BillingStatus = billingDao.getSync() ?: BillingStatus()

    suspend fun updateBilling(billing: BillingStatus) = billingDao.insert(billing)

    /** 알림을 저장하고 보호자 발송 큐에 넘깁니다. */
    suspend fun addAlert(alert: Alert) {
        alertDao.insert(alert)
        // The alert is inserted first, so if queueing throws it is still in the local table.
        OfflineManager.queueAlert(alert)
    }

    suspend fun markAlertRead(id: String) = alertDao.markRead(id)

    suspend fun findContactByPhone(phone: String): Contact? = contactDao.findByPhone(phone)

    suspend fun addContact(contact: Contact) = contactDao.insert(contact)

    suspend fun updateContact(contact: Contact) = contactDao.update(contact)

    suspend fun deleteContact(contact: Contact) = contactDao.delete(contact)

    suspend fun getCallRecord(id: String): CallRecord? = callRecordDao.getById(id)

    /** 오늘(자정 이후) 통화 수, 위험 통화 수, 차단 수 */
    suspend fun getTodayStats(): Triple<Int, Int, Int> {
        // Midnight today in the device's time zone as epoch milliseconds; at 15:00 local time, for
        // example, the three counts cover calls from 00:00 that day onward.
        val since = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        return Triple(
            callRecordDao.countToday(since),
            callRecordDao.countDangerous(since),
            callRecordDao.countBlocked(since)
        )
    }

    /**
     * Passes the stored contact for this number, which may be null, together with the current
     * settings, and lets OutgoingCallChecker decide.
     */
    suspend fun checkOutgoingCall(phone: String): CallCheckResult =
        OutgoingCallChecker.check(phone, contactDao.findByPhone(phone), getSettingsSync())

    /**
     * 통화 기록 저장. 통화 내용이 있으면 피싱 분석 결과를 함께 남기고, 위험(high/critical)이면
     * 경고 상태로 저장해 보호자 알림과 음성 경고를 냅니다. 분석 1회는 과금 사용량에 더합니다.
     */
    suspend fun analyzeAndRecord(
        phone: String,
        contactName: String,
        contactId: String?,
        direction: String,
        duration: Int,
        transcript: String?
    ) {
        // A var because analysis results are copied onto it; copy keeps the id, so the alert and
        // usage log below point to the row that is actually inserted.
        var record = CallRecord(
            contactId = contactId, contactName = contactName, phone = phone,
            direction = direction, duration = duration
        )
        // A null or blank transcript skips analysis entirely: only the bare record is stored, with
        // no alert, billing count or usage log.
        val result = if (transcript.isNullOrBlank()) null else PhishingAnalyzer.analyze(transcript)
        // With a null result both comparisons are false, so dangerous is false.
        val dangerous = result?.riskLevel == "high" || result?.riskLevel == "critical"
        if (result != null) {
            record = record.copy(
                analysisStage = result.stage,
                riskLevel = result.riskLevel,
                summary = PhishingAnalyzer.generateSummary(transcript!!, result),
                keywords = result.detectedKeywords.joinToString(","),
                status = if (dangerous) "warned" else record.status
            )
        }
        // Inserted before the alert, so the alert's callId refers to a stored record.
        callRecordDao.insert(record)

        if (result != null) {
            if (dangerous) {
                addAlert(
                    Alert(
                        type = "phishing", severity = "danger",
                        title = if (result.riskLevel == "critical") "🚨 보이스피싱 확인" else "🚨 보이스피싱 의심",
                        message = "${contactName.ifEmpty { phone }} ($phone): ${result.description}",
                        callId = record.id
                    )
                )
                TtsService.speakPhishingWarning(result.riskLevel)
            }
            // Every completed analysis, dangerous or not, adds one to aiAnalysisUsed (4 becomes 5,
            // for example) and logs a zero-cost ai_analysis entry.
            val billing = getBillingSync()
            updateBilling(billing.copy(aiAnalysisUsed = billing.aiAnalysisUsed + 1))
            billingDao.insertUsageLog(UsageLog(type = "ai_analysis", cost = 0, callId = record.id, contactName = contactName))
        }

        // The daily counter rises only for outgoing calls to a known contact, whether or not a
        // transcript was analysed.
        if (direction == "outgoing" && contactId != null) {
            contactDao.incrementDailyCount(contactId)
        }
    }
}
