package kr.belreria.ansim

import android.Manifest
import android.net.Uri
import android.telecom.TelecomManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.viewmodel.PhoneViewModel
import org.robolectric.Shadows.shadowOf

/** Helpers for the Compose tests of MainActivity's screens. */

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.waitGone(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/** Waits until [check] holds; it may read the database. */
fun AppRule.waitFor(check: suspend () -> Boolean) = waitUntil(10_000) { waitForIdle(); runBlocking { check() } }

fun AppRule.tap(text: String) = onNode(hasText(text) and hasClickAction()).performClick()

fun AppRule.type(label: String, text: String) = onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

/** The node matching [what] that sits on the same row as the (non-clickable) text [label]. */
fun AppRule.onRowOf(label: String, what: SemanticsMatcher): SemanticsNodeInteraction {
    val y = onNode(hasText(label) and !hasClickAction()).fetchSemanticsNode().boundsInRoot.center.y
    val node = onAllNodes(what).fetchSemanticsNodes().minBy { Math.abs(it.boundsInRoot.center.y - y) }
    return onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id })
}

/** Stores settings changed by [change] (the screens follow the Room Flow). */
fun changeSettings(change: (Settings) -> Settings) = runBlocking {
    db.settingsDao().insert(change(db.settingsDao().getSync()!!))
}

/** A night window from now+2h to now+3h: "now" is day whatever the hour. */
fun dayTime(s: Settings): Settings {
    val f = DateTimeFormatter.ofPattern("HH:mm")
    val now = LocalTime.now()
    return s.copy(nightModeEnabled = true, nightModeStart = now.plusHours(2).format(f), nightModeEnd = now.plusHours(3).format(f))
}

fun grantCallPhone(activity: ComponentActivity) =
    shadowOf(activity.application).grantPermissions(Manifest.permission.CALL_PHONE)

/** The numbers the app asked the system to call. */
fun placedCalls(): List<Uri> =
    shadowOf(context.getSystemService(TelecomManager::class.java)).allOutgoingCalls.map { it.address }

/** Opens the guardian screen from the phone screen once the stored settings turn the PIN off. */
fun AppRule.openGuardianWithoutPin() {
    changeSettings { it.copy(guardianPinEnabled = false) }
    val phone = ViewModelProvider(activity)[PhoneViewModel::class.java]
    waitFor { !phone.settings.value.guardianPinEnabled }
    onNodeWithContentDescription("보호자").performClick()
    waitForText("보호자 모드 - ANSIM")
}
