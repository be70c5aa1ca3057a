/*
 * Shows the guardian's view as a five-tab screen backed by one GuardianViewModel, with tabs for a
 * dashboard, alerts, call records, settings and billing. Each tab collects the StateFlows it needs
 * with collectAsState, so any change the view model emits redraws that tab. User actions go the
 * other way: switches, buttons and dialogs call view-model methods, and the screen changes only
 * when the matching flow emits a new value. Only the selected tab and the open or closed state of
 * the add dialogs are held locally in Compose state.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.belreria.ansim.data.entity.Alert
import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.data.entity.UsageLog
import kr.belreria.ansim.ui.components.RiskBadge
import kr.belreria.ansim.ui.theme.Amber500
import kr.belreria.ansim.ui.theme.Blue50
import kr.belreria.ansim.ui.theme.Blue600
import kr.belreria.ansim.ui.theme.Gray200
import kr.belreria.ansim.ui.theme.Gray400
import kr.belreria.ansim.ui.theme.Gray500
import kr.belreria.ansim.ui.theme.Gray600
import kr.belreria.ansim.ui.theme.Red500
import kr.belreria.ansim.ui.theme.Red600
import kr.belreria.ansim.viewmodel.GuardianViewModel

/**
 * Entry composable. The view model defaults to the one scoped by viewModel(), so callers that pass
 * none share the instance tied to the current owner. onBack defaults to a no-op, which makes the
 * back arrow do nothing unless a handler is supplied.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuardianScreen(
    viewModel: GuardianViewModel = viewModel(),
    onBack: () -> Unit = {}
) {
    // The selected tab is an index into tabs and tabIcons. It lives in remember, not
    // rememberSaveable, so it goes back to the dashboard (0) whenever this composable leaves the
    // composition.
    var selectedTab by remember { mutableIntStateOf(0) }
    // tabs, tabIcons and the when block below are matched by position. Adding or reordering a tab
    // means changing all three, or the labels, icons and content will no longer line up.
    val tabs = listOf("대시보드", "알림", "통화기록", "설정", "비용")
    val tabIcons = listOf(Icons.Default.Dashboard, Icons.Default.Notifications, Icons.Default.Phone, Icons.Default.Settings, Icons.Default.CreditCard)
    // Drives the badge on the alerts tab. Because it is collected here, the badge updates
    // whichever tab is selected.
    val unreadCount by viewModel.unreadAlertCount.collectAsState()

    // Keyed on Unit, so refreshStats runs once when the screen enters the composition. It does not
    // run again on tab switches or recompositions.
    LaunchedEffect(Unit) { viewModel.refreshStats() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("보호자 모드 - ANSIM") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "뒤로") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        },
        bottomBar = {
            NavigationBar {
                tabs.forEachIndexed { index, tab ->
                    NavigationBarItem(
                        icon = {
                            Row {
                                Icon(tabIcons[index], contentDescription = tab)
                                // Index 1 is the alerts tab. The badge shows only for a positive
                                // count, so a count of 0 leaves the icon bare.
                                if (index == 1 && unreadCount > 0) {
                                    Badge(containerColor = Color.Red) { 
                                        Text(unreadCount.toString(), fontSize = 8.sp, color = Color.White) 
                                    }
                                }
                            }
                        },
                        label = { Text(tab, fontSize = 10.sp) },
                        selected = selectedTab == index,
                        onClick = { selectedTab = index }
                    )
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Only the selected tab is composed. The others leave the composition, so their local
            // state, such as open dialogs in the settings tab, is dropped on a switch.
            when (selectedTab) {
                0 -> DashboardTab(viewModel)
                1 -> AlertsTab(viewModel)
                2 -> GuardianCallsTab(viewModel)
                3 -> GuardianSettingsTab(viewModel)
                4 -> BillingTab(viewModel)
            }
        }
    }
}

@Composable
private fun DashboardTab(viewModel: GuardianViewModel) {
    // settings, todayStats and billing may all be null before the view model loads them. Every
    // read below falls back to a default instead of failing.
    val settings by viewModel.settings.collectAsState()
    val todayStats by viewModel.todayStats.collectAsState()
    val billing by viewModel.billing.collectAsState()

    LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            // guardianEnabled == true makes a null settings object count as disabled. It then gets
            // the reddish card and the warning text.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = if (settings?.guardianEnabled == true) Color(0xFFECFDF5) else Color(0xFFFEF2F2))
            ) {
                Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(if (settings?.guardianEnabled == true) "🛡️ 보호 활성화" else "⚠️ 보호 비활성화", fontWeight = FontWeight.Bold)
                        // With no protectedPersonName, including when settings itself is null, the
                        // line shows a setup prompt instead of the protected person's name.
                        Text(settings?.protectedPersonName?.let { "${it}님 보호 중" } ?: "보호자 메시지를 수신하려면 설정이 필요합니다.", color = Color.Gray, fontSize = 13.sp)
                    }
                    // The switch has no local state. It reflects guardianEnabled from the flow and
                    // only flips once toggleGuardian causes settings to be re-emitted.
                    Switch(checked = settings?.guardianEnabled == true, onCheckedChange = { viewModel.toggleGuardian(it) })
                }
            }
        }

        item {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("📊 오늘 요약", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The three components of todayStats fill the three cards in order. A null
                        // todayStats shows 0 in each, for example "0통".
                        StatCard("📞", "${todayStats?.first ?: 0}통", Blue600, Modifier.weight(1f))
                        StatCard("🚨", "${todayStats?.second ?: 0}건", Red600, Modifier.weight(1f))
                        StatCard("📝", "${todayStats?.third ?: 0}건", Color(0xFF059669), Modifier.weight(1f))
                    }
                }
            }
        }

        item {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("💳 AI 비용 현황", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A null billing shows 0 used, 0 remaining and the plan id "free". The
                        // plan card shows the raw id, not the display name used on the billing
                        // tab.
                        StatCard("사용", "${billing?.aiAnalysisUsed ?: 0}", Blue600, Modifier.weight(1f))
                        StatCard("남은", "${billing?.remainingRequests ?: 0}", Color(0xFF059669), Modifier.weight(1f))
                        StatCard("플랜", billing?.currentPlan ?: "free", Gray500, Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun StatCard(emoji: String, value: String, color: Color, modifier: Modifier) {
    // The card background is the same color as the value text at 10% alpha. This keeps each stat
    // visually tied to its accent color.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = color.copy(alpha = 0.1f))
    ) {
        Column(modifier = Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(emoji, fontSize = 14.sp)
            Text(value, color = color, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun AlertsTab(viewModel: GuardianViewModel) {
    val alerts by viewModel.alerts.collectAsState()
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // The placeholder is an extra item ahead of the list. Because items(alerts) adds nothing
        // for an empty list, only the placeholder shows.
        if (alerts.isEmpty()) {
            item { Box(modifier = Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { Text("아직 받은 알림이 없습니다", color = Color.Gray) } }
        }
        // Rows are keyed by position, since no key is given. Tapping a row only asks the view
        // model to mark it read; the row restyles when alerts re-emits with read set.
        items(alerts) { alert ->
            AlertRow(alert, onClick = { viewModel.markAlertRead(alert.id) })
        }
    }
}

@Composable
fun AlertRow(alert: Alert, onClick: () -> Unit) {
    // Unread alerts get a blue background and a bold title. Read ones fall back to white and
    // normal weight.
    val bgColor = if (!alert.read) Blue50 else Color.White
    // Any severity other than "danger" or "warning", including an unknown string, falls through to
    // the blue used for information.
    val severityColor = when (alert.severity) { "danger" -> Red500; "warning" -> Amber500; else -> Blue600 }
    ListItem(
        headlineContent = { Text(alert.title, fontWeight = if (!alert.read) FontWeight.Bold else FontWeight.Normal) },
        supportingContent = { Text(alert.message, maxLines = 2, fontSize = 13.sp, color = Gray600) },
        leadingContent = { Surface(shape = RoundedCornerShape(8.dp), color = severityColor) { Icon(Icons.Default.Notifications, "", tint = Color.White, modifier = Modifier.padding(6.dp).size(20.dp)) } },
        trailingContent = { Text(SimpleDateFormat("HH:mm", Locale.KOREA).format(Date(alert.timestamp)), fontSize = 12.sp, color = Gray400) },
        modifier = Modifier.clickable(onClick = onClick).background(bgColor)
    )
    // The divider is emitted after the ListItem inside the same lazy item, so every alert,
    // including the last, is followed by a line.
    HorizontalDivider(color = Gray200)
}

@Composable
private fun GuardianCallsTab(viewModel: GuardianViewModel) {
    // The empty check and the items call follow the same pattern as the alerts tab, so an empty
    // list shows only the placeholder text.
    val records by viewModel.callRecords.collectAsState()
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        if (records.isEmpty()) { item { Box(modifier = Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { Text("통화 기록이 없습니다", color = Color.Gray) } } }
        items(records) { record ->
            CallRecordItem(record)
        }
    }
}

@Composable
private fun GuardianSettingsTab(viewModel: GuardianViewModel) {
    // The State object is kept alongside the delegated value. The helper items below take
    // settingsState itself, while the inline switches read settings through the delegate.
    val settingsState = viewModel.settings.collectAsState()
    val settings by settingsState
    val whitelisted by viewModel.whitelistedContacts.collectAsState()
    val blacklisted by viewModel.blacklistedContacts.collectAsState()
    var showAddWhitelist by remember { mutableStateOf(false) }
    var showAddBlacklist by remember { mutableStateOf(false) }
    // Built during composition of the tab, outside the LazyColumn, and invoked later from inside
    // an item lambda. It is rebuilt on every recomposition of this tab.
    val autoEndOnPhishingItem = GuardianSettingsAutoEndOnPhishingItem(settingsState, viewModel)

    LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // 화이트리스트
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("✅ 화이트리스트", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = { showAddWhitelist = true }) { Icon(Icons.Default.Add, "추가") }
            }
        }
        // Whitelisted and blacklisted contacts share ContactItem. That composable decides from
        // contact.isBlacklisted which list a delete removes the contact from.
        items(whitelisted) { contact ->
            ContactItem(contact, viewModel)
        }

        // 블랙리스트
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("🚫 블랙리스트", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = { showAddBlacklist = true }) { Icon(Icons.Default.Add, "추가") }
            }
        }
        items(blacklisted) { contact ->
            ContactItem(contact, viewModel)
        }

        // 기타 설정
        item { HorizontalDivider(); Spacer(modifier = Modifier.height(8.dp)); Text("⚙️ 설정", fontWeight = FontWeight.Bold) }
        // Each switch falls back to a default when settings is null: notifications, danger alerts,
        // spam block, AI analysis and call summary show on, while outgoing control and the
        // large-button switch show off.
        item { SettingItem(Icons.Default.Notifications, "알림", trailing = { Switch(checked = settings?.notificationsEnabled ?: true, onCheckedChange = { viewModel.toggleNotifications(it) }) }) }
        item { SettingItem(Icons.Default.Shield, "위험 알림", trailing = { Switch(checked = settings?.dangerAlertsEnabled ?: true, onCheckedChange = { viewModel.toggleDangerAlerts(it) }) }) }
        // encryptionEnabled != false treats null as enabled. This is a read-only badge, not a
        // switch, so the user cannot change it here.
        item { SettingItem(Icons.Default.Lock, "3중 암호화", trailing = { StatusBadge(if (settings?.encryptionEnabled != false) "활성화됨" else "비활성화됨", if (settings?.encryptionEnabled != false) Color(0xFF059669) else Color.Gray) }) }
        item { HorizontalDivider(); Spacer(modifier = Modifier.height(8.dp)); Text("📞 통화 설정", fontWeight = FontWeight.Bold) }
        item { SettingItem(Icons.Default.Phone, "발신 제어", trailing = { Switch(checked = settings?.outgoingControlEnabled ?: false, onCheckedChange = { viewModel.toggleOutgoingControl(it) }) }) }
        item { SettingItem(Icons.Default.Block, "스팸 차단", trailing = { Switch(checked = settings?.spamBlockEnabled ?: true, onCheckedChange = { viewModel.toggleSpamBlock(it) }) }) }
        item { SettingItem(Icons.Default.Info, "AI 통화 분석", trailing = { Switch(checked = settings?.aiAnalysisEnabled ?: true, onCheckedChange = { viewModel.toggleAiAnalysis(it) }) }) }
        item { SettingItem(Icons.Default.Edit, "통화 요약", trailing = { Switch(checked = settings?.callSummaryEnabled ?: true, onCheckedChange = { viewModel.toggleCallSummary(it) }) }) }
        // This switch reads easyMode but writes through toggleLargeButtonMode. The displayed state
        // follows whatever easyMode the view model emits afterwards.
        item { SettingItem(Icons.Default.Settings, "큰 버튼 모드", trailing = { Switch(checked = settings?.easyMode ?: false, onCheckedChange = { viewModel.toggleLargeButtonMode(it) }) }) }
        item { GuardianSettingsAutoBlockPhishingItem(settingsState, viewModel) }
        item { with(autoEndOnPhishingItem) { invoke() } }
        item { GuardianSettingsHighContrastItem(settingsState, viewModel) }
        item { with(GuardianSettingsEasyModeItem(settingsState, viewModel)) { Content() } }
        item { GuardianSettingsTtsItem(settingsState, viewModel) }
    }

    // 화이트리스트 추가 다이얼로그
    if (showAddWhitelist) {
        // The dialog closes only after addToWhitelist is called. Cancelling or dismissing closes
        // it without any call to the view model.
        AddContactDialog(
            title = "화이트리스트 추가",
            onDismiss = { showAddWhitelist = false },
            onAdd = { name, phone, rel ->
                viewModel.addToWhitelist(name, phone, rel)
                showAddWhitelist = false
            }
        )
    }

    // 블랙리스트 추가 다이얼로그
    if (showAddBlacklist) {
        // The remembered phone lives inside the if block, so it leaves the composition when the
        // dialog closes. Reopening the dialog therefore starts with an empty field.
        var phone by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAddBlacklist = false },
            confirmButton = {
                TextButton(onClick = { viewModel.addToBlacklist(phone); showAddBlacklist = false }, enabled = phone.isNotBlank()) {
                    // The confirm button is disabled while phone is blank, so addToBlacklist never
                    // receives an empty or whitespace-only string from here. Unlike the whitelist
                    // dialog, this one asks only for a number.
                    Text("추가", color = Color.Red)
                }
            },
            dismissButton = { TextButton(onClick = { showAddBlacklist = false }) { Text("취소") } },
            title = { Text("블랙리스트 추가") },
            text = { OutlinedTextField(value = phone, onValueChange = { phone = it }, label = { Text("전화번호") }, singleLine = true) }
        )
    }
}

/**
 * The fields are remembered in this composable, which is composed only while its caller's flag is
 * true. Each opening starts empty, and nothing is kept after a cancel.
 */
@Composable
private fun AddContactDialog(title: String, onDismiss: () -> Unit, onAdd: (String, String, String) -> Unit) {
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var relationship by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onAdd(name, phone, relationship) }, enabled = name.isNotBlank() && phone.isNotBlank()) { Text("추가") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("취소") } },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("이름") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(value = phone, onValueChange = { phone = it }, label = { Text("전화번호") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(value = relationship, onValueChange = { relationship = it }, label = { Text("관계 (예: 가족, 의사)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            }
        }
    )
}

@Composable
private fun BillingTab(viewModel: GuardianViewModel) {
    val billing by viewModel.billing.collectAsState()
    val usageLogs by viewModel.usageLogs.collectAsState()
    // While billing is null the tab returns early and draws nothing at all, not even the plan
    // list.
    val b = billing ?: return

    // A local class that only holds the display text and feature list for each plan card. The id
    // field is compared against billing.currentPlan.
    data class PlanInfo(val id: String, val name: String, val features: List<String>)

    val plans = listOf(
        PlanInfo("free", "무료", listOf("발신 제어", "화이트리스트", "큰 버튼", "사진 연락처")),
        PlanInfo("basic", "₩4,900/월", listOf("AI 분석 30회/월", "통화 요약 30회/월", "보호자 알림")),
        PlanInfo("premium", "₩12,900/월", listOf("AI 분석 무제한", "통화 요약 무제한", "상세 리포트", "우선 지원"))
    )

    LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Blue50)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // A currentPlan that matches no id falls back to the first entry, so an
                    // unknown id is shown as the free plan.
                    val planInfo = plans.find { p -> p.id == b.currentPlan } ?: plans[0]
                    Text("현재 플랜", fontSize = 13.sp, color = Color.Gray)
                    Text(planInfo.name, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = Blue600)
                }
            }
        }

        item {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("💳 사용량", fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text("AI 요청")
                        // A limit of exactly 999999 is shown as the unlimited label instead of the
                        // number. Any other limit is printed as used/limit, for example "12/30".
                        Text("${b.aiAnalysisUsed}/${if (b.aiAnalysisLimit == 999999) "무제한" else b.aiAnalysisLimit}")
                    }
                    // Progress is used/limit clamped to 0..1, so 12 of 30 gives 0.4 and 45 of 30
                    // gives 1.0. A limit of 0 or below, or the 999999 value, gives an empty bar,
                    // which also avoids dividing by zero.
                    LinearProgressIndicator(progress = { if (b.aiAnalysisLimit > 0 && b.aiAnalysisLimit < 999999) (b.aiAnalysisUsed.toFloat() / b.aiAnalysisLimit).coerceIn(0f, 1f) else 0f }, modifier = Modifier.fillMaxWidth(), strokeCap = StrokeCap.Round)
                }
            }
        }

        item { Text("📦 플랜 변경", fontWeight = FontWeight.Bold, fontSize = 16.sp) }
        items(plans.size) { index ->
            val plan = plans[index]
            // The change button is hidden only on the card whose id equals currentPlan. With an
            // unmatched currentPlan every card shows it, even though the header falls back to the
            // free plan.
            val isCurrent = plan.id == b.currentPlan
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(plan.name, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    plan.features.forEach { feature -> Text("• $feature", fontSize = 13.sp) }
                    if (!isCurrent) {
                        // Only requests the change. The header and the buttons update once billing
                        // re-emits with the new currentPlan.
                        TextButton(onClick = { viewModel.updatePlan(plan.id) }) { Text("변경") }
                    }
                }
            }
        }

        /**
         * The heading and the rows are added only together, so an empty log list leaves no orphan
         * heading.
         */
        if (usageLogs.isNotEmpty()) {
            item { Text("📊 최근 사용 기록", fontWeight = FontWeight.Bold, fontSize = 16.sp) }
            items(usageLogs.size) { index ->
                UsageLogItem(usageLogs[index])
            }
        }
    }
}

@Composable
private fun CallRecordItem(record: CallRecord) {
    ListItem(
        headlineContent = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // An empty contactName falls back to the phone number, so unsaved callers still
                // get a readable headline.
                Text(record.contactName.ifEmpty { record.phone }, fontWeight = FontWeight.Bold)
                RiskBadge(record.riskLevel)
            }
        },
        // A blocked call shows its reason, an analysed one its summary.
        supportingContent = { Text(record.blockedReason ?: record.summary ?: record.phone, maxLines = 2, fontSize = 13.sp, color = Gray600) },
        trailingContent = { Text(SimpleDateFormat("MM/dd HH:mm", Locale.KOREA).format(Date(record.timestamp)), fontSize = 12.sp, color = Gray400) }
    )
    // As in AlertRow, the divider sits inside the same lazy item and follows every record.
    HorizontalDivider(color = Gray200)
}

@Composable
private fun ContactItem(contact: Contact, viewModel: GuardianViewModel) {
    // A row of the blacklist removes the contact from the blacklist, a row of the whitelist from
    // the whitelist.
    val onRemove: () -> Unit = if (contact.isBlacklisted) { { viewModel.removeFromBlacklist(contact) } } else RemoveFromWhitelistAction(viewModel, contact)
    // The delete action is chosen once per composition from isBlacklisted. A contact that appears
    // in the whitelist section with that flag set would be removed from the blacklist instead.
    ListItem(
        headlineContent = { Text(contact.name, fontWeight = FontWeight.Bold) },
        supportingContent = { Text("${contact.phone}  ${contact.relationship}", fontSize = 13.sp, color = Gray600) },
        leadingContent = { Text(contact.photo, fontSize = 28.sp) },
        trailingContent = { TextButton(onClick = onRemove) { Text("삭제", color = Red500) } }
    )
}

@Composable
private fun SettingItem(icon: ImageVector, label: String, trailing: @Composable () -> Unit) {
    // The label takes the remaining width through weight(1f), which pushes the trailing control to
    // the right edge whatever its size.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = Blue600)
        Text(label, modifier = Modifier.weight(1f).padding(start = 12.dp))
        trailing()
    }
}

@Composable
private fun StatusBadge(text: String, color: Color) {
    // Uses the same 10% alpha background with full-color text as StatCard, so status badges match
    // the accent style of the cards.
    Surface(shape = RoundedCornerShape(12.dp), color = color.copy(alpha = 0.1f)) {
        Text(text, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
    }
}

@Composable
private fun UsageLogItem(log: UsageLog) {
    // Only the type "ai_analysis" has a friendly label; any other type string is shown as stored.
    // The cost is printed after the ₩ sign as is, with no grouping or rounding.
    ListItem(
        headlineContent = { Text(if (log.type == "ai_analysis") "AI 통화 분석" else log.type) },
        supportingContent = { Text("${log.contactName}  ${SimpleDateFormat("MM/dd HH:mm", Locale.KOREA).format(Date(log.date))}", fontSize = 12.sp, color = Gray600) },
        trailingContent = { Text("₩${log.cost}", fontWeight = FontWeight.Bold) }
    )
}
