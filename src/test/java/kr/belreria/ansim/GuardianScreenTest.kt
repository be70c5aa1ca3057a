/*
 * Drives each tab of the guardian screen inside MainActivity on a 914dp-tall screen, checking that
 * UI actions reach storage and that stored values are shown again. Each test first writes extra
 * rows straight through the DAOs, opens the screen with openGuardianWithoutPin, and then
 * alternates taps with waitFor polls. Those polls check both the stored rows and
 * GuardianViewModel's state, because the writes land asynchronously. The rule chain puts FreshApp
 * outside the compose rule, so its setup runs before MainActivity launches.
 */
package kr.belreria.ansim

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kr.belreria.ansim.data.entity.BillingStatus
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.data.entity.UsageLog
import kr.belreria.ansim.viewmodel.GuardianViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each tab of the guardian screen, reached from MainActivity with the PIN turned off. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h914dp")
class GuardianScreenTest {
    /**
     * Not annotated as a rule; it applies only through the chain below.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(compose)

    /**
     * The !! fails the test if the settings row is missing.
     */
    private fun settings() = runBlocking { db.settingsDao().getSync()!! }

    private fun switchOf(label: String) = compose.run {
        // This scrolls until the label's own text appears; it is matched as a node without a click
        // action so the scroll does not stop on a button with the same words. The switch in that
        // label's row is then returned.
        onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label) and !hasClickAction())
        onRowOf(label, isToggleable())
    }

    @Test
    fun dashboardAlertsCallsAndBilling() {
        runBlocking {
            // This plan and these counts, inserted before the screen opens, are what the dashboard
            // and billing tab must show.
            db.billingDao().insert(BillingStatus(currentPlan = "basic", aiAnalysisUsed = 3, aiAnalysisLimit = 30, callSummaryLimit = 30))
            db.billingDao().insertUsageLog(UsageLog(type = "ai_analysis", cost = 0, contactName = "엄마"))
        }
        compose.waitForText("AI 친구 하미")
        compose.openGuardianWithoutPin()

        // Dashboard: the protection switch saves guardianEnabled; the AI cost card shows billing.
        compose.waitForText("🛡️ 보호 활성화")
        // onNode needs exactly one toggleable on the dashboard, which is the protection switch;
        // turning it off must change the heading and clear guardianEnabled in the stored row.
        compose.onNode(isToggleable()).performClick()
        compose.waitForText("⚠️ 보호 비활성화")
        compose.waitFor { !settings().guardianEnabled }
        compose.waitForText("27")
        compose.onNodeWithText("basic").assertExists()

        // Alerts: listed; tapping an unread one marks it read and the unread count falls.
        compose.tap("알림")
        compose.waitForText("🚨 보이스피싱 확인")
        // (The tab's badge has no semantics: the count it shows is read from the view model.)
        val unread = ViewModelProvider(compose.activity)[GuardianViewModel::class.java].unreadAlertCount
        // All four seeded alerts start unread. Tapping the a2 alert must mark it read and drop the
        // view model's count to 3.
        compose.waitFor { unread.value == 4 }
        compose.tap("📵 수신 차단")
        compose.waitFor { db.alertDao().getAll().first().single { it.id == "a2" }.read && unread.value == 3 }

        // Calls: the records with their reasons or summaries.
        compose.tap("통화기록")
        compose.waitForText("대출상담")
        compose.onNodeWithText("화이트리스트에 없는 번호입니다").assertExists()

        // Billing: usage and its log; changing the plan saves the plan and its limits.
        compose.tap("비용")
        // The text 3/30 is aiAnalysisUsed over aiAnalysisLimit from the inserted row.
        compose.waitForText("3/30")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("• 우선 지원"))
        // This picks the 변경 button in the same row as the plan card's 우선 지원 line. The row read
        // below shows that this plan is premium, stored with both limits at 999999 and shown as
        // 3/무제한.
        compose.onRowOf("• 우선 지원", hasText("변경")).performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("현재 플랜"))
        compose.waitForText("3/무제한")
        val billing = runBlocking { db.billingDao().getSync()!! }
        // Reading the row directly checks that changing plan stores the new limits, not only the
        // plan name.
        assertEquals(Triple("premium", 999999, 999999), Triple(billing.currentPlan, billing.aiAnalysisLimit, billing.callSummaryLimit))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("AI 통화 분석"))
        compose.onNodeWithText("📊 최근 사용 기록").assertExists()
    }

    @Test
    fun settingsListsAndSwitchesAreSavedAndShownAgain() {
        // c5 is made blacklisted and not whitelisted so that the settings tab has a blacklist row
        // to remove.
        runBlocking { db.contactDao().update(db.contactDao().getById("c5")!!.copy(isBlacklisted = true, isWhitelisted = false)) }
        compose.waitForText("AI 친구 하미")
        compose.openGuardianWithoutPin()
        compose.tap("설정")

        // Whitelist and blacklist rows, each with its remove action.
        compose.waitForText("친구 민수")
        // Each 삭제 button clears its own list's flag: c1 loses isWhitelisted, then c5 loses
        // isBlacklisted and its row disappears.
        compose.onRowOf("엄마", hasText("삭제")).performClick()
        compose.waitFor { !db.contactDao().getById("c1")!!.isWhitelisted }
        compose.onRowOf("친구 민수", hasText("삭제")).performClick()
        compose.waitFor { !db.contactDao().getById("c5")!!.isBlacklisted }
        compose.waitGone("친구 민수")

        // Each switch saves its setting.
        val switches: List<Pair<String, (Settings) -> Boolean>> = listOf(
            "알림" to { it.notificationsEnabled },
            "발신 제어" to { it.outgoingControlEnabled },
            "피싱번호 자동 차단" to { it.autoBlockPhishingDb },
            "피싱 감지 시 자동 종료" to { it.autoEndOnPhishing },
            "고대비 모드" to { it.highContrast },
            "쉬운 모드 (큰 버튼)" to { it.easyMode },
            "음성 안내 (TTS)" to { it.ttsEnabled },
        )
        val before = settings()
        val shown = ViewModelProvider(compose.activity)[GuardianViewModel::class.java].settings
        // Each label is paired with the Settings field its switch writes. After each click the
        // loop waits until that field differs from its starting value and the view model's
        // settings equal the stored row, so the next click never starts before the previous write
        // is visible.
        for ((label, value) in switches) {
            switchOf(label).performClick()
            compose.waitFor { value(settings()) != value(before) && shown.value == settings() }
        }
        val saved = settings()
        // Every field must end inverted from where it started; the label serves as the failure
        // message.
        switches.forEach { (label, value) -> assertEquals(label, !value(before), value(saved)) }

        // The stored values show again after the screen is recreated.
        compose.activityRule.scenario.recreate()
        // The recreate above rebuilds the composition, so the switches must take their state from
        // storage.
        compose.waitForText("보호자 모드 - ANSIM")
        compose.tap("설정")
        for ((label, value) in switches) {
            val switch = switchOf(label)
            // Each switch must show its saved value, whichever way it was toggled.
            if (value(saved)) switch.assertIsOn() else switch.assertIsOff()
        }
    }
}
