/*
 * Gives screens the stored settings, alerts, call records, contact lists, billing and usage logs
 * as state flows over one repository built from the shared database's DAOs, and carries out each
 * user change by launching a coroutine in the view model's scope. Most writers read the current
 * stored row, copy it with one field changed and save it back, so the other fields stay as stored.
 * Contact list changes first look up the phone number, so an existing row for that number is
 * updated rather than a second one added. Today's stats are held here rather than read from a
 * flow, and change only when refreshStats runs.
 */
package kr.belreria.ansim.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kr.belreria.ansim.data.db.AnsimDatabase
import kr.belreria.ansim.data.entity.Alert
import kr.belreria.ansim.data.entity.BillingStatus
import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.data.entity.UsageLog
import kr.belreria.ansim.repository.AnsimRepository

class GuardianViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AnsimDatabase.getInstance(application)
    private val repo = AnsimRepository(
        db.contactDao(),
        db.callRecordDao(),
        db.alertDao(),
        db.settingsDao(),
        db.billingDao()
    )

    /**
     * With Lazily, collection starts at the first subscriber and runs until the view model is
     * cleared; before the first database emission, readers see the default given here, a default
     * Settings.
     */
    val settings: StateFlow<Settings> = repo.settings
        .stateIn(viewModelScope, SharingStarted.Lazily, Settings())

    /**
     * Holds the triple returned by getTodayStats; it stays (0, 0, 0) until the first refreshStats
     * finishes.
     */
    private val _todayStats = MutableStateFlow(Triple(0, 0, 0))
    val todayStats: StateFlow<Triple<Int, Int, Int>> = _todayStats

    val alerts: StateFlow<List<Alert>> = repo.alerts
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val unreadAlertCount: StateFlow<Int> = repo.unreadAlertCount
        .stateIn(viewModelScope, SharingStarted.Lazily, 0)

    val callRecords: StateFlow<List<CallRecord>> = repo.callRecords
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val whitelistedContacts: StateFlow<List<Contact>> = repo.whitelistedContacts
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val blacklistedContacts: StateFlow<List<Contact>> = repo.blacklistedContacts
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val billing: StateFlow<BillingStatus> = repo.billing
        .stateIn(viewModelScope, SharingStarted.Lazily, BillingStatus())

    val usageLogs: StateFlow<List<UsageLog>> = repo.usageLogs
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun refreshStats() = viewModelScope.launch {
        _todayStats.value = repo.getTodayStats()
    }

    /**
     * Saves the new mode first, then records a warning alert that names it through modeLabel.
     */
    fun updateProtectionMode(mode: String) = viewModelScope.launch {
        val current = repo.getSettingsSync()
        repo.updateSettings(current.copy(protectionMode = mode))
        repo.addAlert(Alert(type = "mode_change", severity = "warning",
            title = "🔄 보호 모드 변경",
            message = "보호 모드가 '${modeLabel(mode)}'(으)로 변경되었습니다."))
    }

    /**
     * Known mode keys get a display label; any other string is shown unchanged, so "custom" stays
     * "custom".
     */
    private fun modeLabel(mode: String) = when(mode) {
        "ansim" -> "안심"
        "watch" -> "지켜보기"
        "ansim-plus" -> "안심+"
        else -> mode
    }

    fun markAlertRead(id: String) = viewModelScope.launch {
        repo.markAlertRead(id)
    }

    /**
     * When the number already exists, the name and relationship passed in are ignored and the
     * stored ones kept; blacklisted is cleared at the same time, so this call and addToBlacklist
     * never leave a contact on both lists.
     */
    fun addToWhitelist(name: String, phone: String, relationship: String) = viewModelScope.launch {
        val existing = repo.findContactByPhone(phone)
        if (existing != null) {
            repo.updateContact(existing.copy(isWhitelisted = true, isBlacklisted = false))
        } else {
            repo.addContact(Contact(name = name, phone = phone, relationship = relationship, isWhitelisted = true))
        }
    }

    fun removeFromWhitelist(contact: Contact) = viewModelScope.launch {
        repo.updateContact(contact.copy(isWhitelisted = false))
    }

    fun addToBlacklist(phone: String) = viewModelScope.launch {
        val existing = repo.findContactByPhone(phone)
        if (existing != null) {
            repo.updateContact(existing.copy(isBlacklisted = true, isWhitelisted = false))
        } else {
            // A new blocked number has no name, so the phone number is stored as the name too.
            repo.addContact(Contact(name = phone, phone = phone, isBlacklisted = true))
        }
    }

    fun removeFromBlacklist(contact: Contact) = viewModelScope.launch {
        repo.updateContact(contact.copy(isBlacklisted = false))
    }

    fun updateSettings(settings: Settings) = viewModelScope.launch {
        repo.updateSettings(settings)
    }

    // 보호자 설정 스위치: 저장된 설정에서 해당 항목만 바꿔 저장
    private fun saveSetting(change: (Settings) -> Settings) = viewModelScope.launch {
        repo.updateSettings(change(repo.getSettingsSync()))
    }

    /**
     * Each toggle passes a copy lambda that saveSetting applies to the freshly read settings;
     * toggleLargeButtonMode writes the easyMode field.
     */
    fun toggleGuardian(enabled: Boolean) = saveSetting { it.copy(guardianEnabled = enabled) }
    fun toggleNotifications(enabled: Boolean) = saveSetting { it.copy(notificationsEnabled = enabled) }
    fun toggleDangerAlerts(enabled: Boolean) = saveSetting { it.copy(dangerAlertsEnabled = enabled) }
    fun toggleOutgoingControl(enabled: Boolean) = saveSetting { it.copy(outgoingControlEnabled = enabled) }
    fun toggleSpamBlock(enabled: Boolean) = saveSetting { it.copy(spamBlockEnabled = enabled) }
    fun toggleAiAnalysis(enabled: Boolean) = saveSetting { it.copy(aiAnalysisEnabled = enabled) }
    fun toggleCallSummary(enabled: Boolean) = saveSetting { it.copy(callSummaryEnabled = enabled) }
    fun toggleLargeButtonMode(enabled: Boolean) = saveSetting { it.copy(easyMode = enabled) }

    /**
     * For example, "basic" sets both limits to 30, while any plan other than "basic" or "premium"
     * still stores that string as currentPlan but sets both limits to 0. Other billing fields are
     * kept from the stored row.
     */
    fun updatePlan(plan: String) = viewModelScope.launch {
        val current = repo.getBillingSync()
        // 999999 means unlimited
        val (aiAnalysisLimit, callSummaryLimit) = when (plan) {
            "basic" -> Pair(30, 30)
            "premium" -> Pair(999999, 999999)
            else -> Pair(0, 0)
        }
        repo.updateBilling(current.copy(currentPlan = plan, aiAnalysisLimit = aiAnalysisLimit, callSummaryLimit = callSummaryLimit))
    }
}
