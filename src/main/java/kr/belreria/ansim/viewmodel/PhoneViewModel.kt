/*
 * Serves as the view model between the UI and the app's local database and repository, turning
 * repository and DAO flows into StateFlows scoped to viewModelScope. It also keeps screen-only
 * state such as the search query, dialer input, the selected call record and the outgoing-call
 * check result. Writes are launched as coroutines that are cancelled when the view model is
 * cleared. Contacts, call records and settings go through the repository, while pairing and
 * schedules call their DAOs directly. The search query filters contacts through combine, and
 * checkAndCall resets the daily counts before checking a call.
 */
package kr.belreria.ansim.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import java.security.SecureRandom
import java.time.LocalDate
import kotlin.random.asKotlinRandom
import kr.belreria.ansim.data.db.AnsimDatabase
import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Pairing
import kr.belreria.ansim.data.entity.Schedule
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.repository.AnsimRepository
import kr.belreria.ansim.service.CallCheckResult

class PhoneViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The database is kept so that the pairing and schedule DAOs, and the daily-count reset in
     * checkAndCall, can be reached without going through the repository.
     */
    private val db = AnsimDatabase.getInstance(application)
    val repo = AnsimRepository(
        db.contactDao(), db.callRecordDao(), db.alertDao(),
        db.settingsDao(), db.billingDao()
    )

    /**
     * With SharingStarted.Lazily the upstream starts at the first collector and then stays active
     * for the life of viewModelScope. Until the first emission, collectors see the empty list.
     */
    val contacts = repo.contacts.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val emergencyContacts = repo.emergencyContacts.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // ── 검색 쿼리 ──
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery
    /**
     * Recomputes whenever the contact list or the query changes. For example, the query "kim"
     * matches the name "Kim", but the phone number is compared case-sensitively.
     */
    val filteredContacts = combine(contacts, _searchQuery) { list, query ->
        if (query.isBlank()) list
        else list.filter {
            it.name.contains(query, ignoreCase = true) ||
                it.phone.contains(query) ||
                it.relationship.contains(query, ignoreCase = true)
        }
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun setSearchQuery(query: String) { _searchQuery.value = query }

    // ── 연락처 ──
    fun addContact(contact: Contact) = viewModelScope.launch { repo.addContact(contact) }
    fun updateContact(contact: Contact) = viewModelScope.launch { repo.updateContact(contact) }
    fun deleteContact(contact: Contact) = viewModelScope.launch { repo.deleteContact(contact) }

    // ── 통화 기록 ──
    val callRecords: StateFlow<List<CallRecord>> = repo.callRecords
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    private val _selectedCallRecord = MutableStateFlow<CallRecord?>(null)
    val selectedCallRecord: StateFlow<CallRecord?> = _selectedCallRecord

    fun selectCallRecord(id: String) = viewModelScope.launch {
        _selectedCallRecord.value = repo.getCallRecord(id)
    }
    fun clearSelectedCallRecord() { _selectedCallRecord.value = null }

    // ── 다이얼러 ──
    private val _dialerNumber = MutableStateFlow("")
    val dialerNumber: StateFlow<String> = _dialerNumber
    /**
     * A digit is appended only while the length is below 13. At length 12 one more digit makes 13,
     * and any further input is ignored.
     */
    fun appendDigit(digit: String) { if (_dialerNumber.value.length < 13) _dialerNumber.value += digit }
    /**
     * dropLast on an empty string returns an empty string, so repeated deletes are harmless.
     */
    fun deleteDigit() { _dialerNumber.value = _dialerNumber.value.dropLast(1) }
    fun clearDialer() { _dialerNumber.value = "" }

    // ── 발신 체크 ──
    private val _callCheckResult = MutableStateFlow<CallCheckResult?>(null)
    val callCheckResult: StateFlow<CallCheckResult?> = _callCheckResult

    fun checkAndCall(phone: String) = viewModelScope.launch {
        // 날이 바뀌면 연락처별 일일 통화 횟수 초기화 (마지막 초기화 날짜는 앱 저장소에 보관)
        val prefs = getApplication<Application>().getSharedPreferences("ansim", Context.MODE_PRIVATE)
        val today = LocalDate.now().toString()
        // On first run the stored date is null, so the counts are reset. The date comes from the
        // system default time zone in ISO form.
        if (prefs.getString("dailyCountResetDate", null) != today) {
            db.contactDao().resetDailyCounts()
            // apply() writes the date asynchronously and does not report failures.
            prefs.edit().putString("dailyCountResetDate", today).apply()
        }
        // The reset runs first so the check counts only today's calls. The result stays set until
        // clearCallCheck.
        _callCheckResult.value = repo.checkOutgoingCall(phone)
    }
    fun clearCallCheck() { _callCheckResult.value = null }

    // ── 설정 ──
    val settings: StateFlow<Settings> = repo.settings
        .stateIn(viewModelScope, SharingStarted.Lazily, Settings())

    fun updateSettings(settings: Settings) = viewModelScope.launch { repo.updateSettings(settings) }

    // ── 통화 시간 / 기록 ──
    private val _callDuration = MutableStateFlow(0)
    val callDuration: StateFlow<Int> = _callDuration
    /**
     * This value is only held for observers. recordCall takes its duration as a separate argument.
     */
    fun setCallDuration(seconds: Int) { _callDuration.value = seconds }

    fun recordCall(phone: String, contactName: String, contactId: String?, direction: String, duration: Int, transcript: String?) =
        viewModelScope.launch {
            repo.analyzeAndRecord(phone, contactName, contactId, direction, duration, transcript)
        }

    // ── 페어링 ──
    val pairing: StateFlow<Pairing?> = db.pairingDao().get()
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /** 6자리 페어링 코드 발급 (5분 만료). 기존 행 있으면 code 갱신 + expiry 재설정. */
    fun generatePairingCode() = viewModelScope.launch {
        // The range is inclusive, so the code always has six digits and never a leading zero.
        val newCode = (100_000..999_999).random(SecureRandom().asKotlinRandom()).toString()
        // 5 × 60 × 1000 = 300000 ms after the current time.
        val expiry = System.currentTimeMillis() + 5 * 60 * 1000L
        val dao = db.pairingDao()
        // Copying the stored row keeps its pairing status and guardian fields and changes only the
        // code and expiry.
        val current = dao.getSync() ?: Pairing()
        dao.insert(current.copy(pairingCode = newCode, codeExpiry = expiry))
    }

    /** 보호자 정보 직접 입력해 페어링 완료. */
    fun manualPair(guardianName: String, guardianPhone: String) = viewModelScope.launch {
        val dao = db.pairingDao()
        // Copying keeps the current code and expiry fields while the guardian details and
        // timestamp are set.
        val current = dao.getSync() ?: Pairing()
        dao.insert(
            current.copy(
                paired = true,
                guardianName = guardianName,
                guardianPhone = guardianPhone,
                pairedAt = System.currentTimeMillis()
            )
        )
    }

    fun unpair() = viewModelScope.launch {
        // Stores a default-constructed Pairing in place of deleting the row.
        db.pairingDao().insert(Pairing())
    }

    // ── 일정 ──
    val schedules: StateFlow<List<Schedule>> = db.scheduleDao().getAll()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun addSchedule(schedule: Schedule) = viewModelScope.launch { db.scheduleDao().insert(schedule) }
    fun deleteSchedule(schedule: Schedule) = viewModelScope.launch { db.scheduleDao().delete(schedule) }
}
