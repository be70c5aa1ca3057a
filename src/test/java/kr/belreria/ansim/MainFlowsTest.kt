/*
 * UI tests of MainActivity on a 914dp-tall screen, with FreshApp and StandIns wrapped around the
 * compose rule so both are in place before the activity launches. Each test taps through one flow
 * and checks both the screen text and the stored rows. Stored rows are polled with waitFor because
 * the writes land asynchronously. The AI friend test reports TextToSpeech readiness by hand, and
 * the last test calls the ConnectivityManager callbacks to take the network down and bring it
 * back.
 */
package kr.belreria.ansim

import android.net.ConnectivityManager
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowTextToSpeech

/** MainActivity's flows: guardian PIN, pairing, the AI friend call, easy mode and the offline banner. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h914dp")
class MainFlowsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(StandIns()).around(compose)

    /**
     * Taps each digit key by its text, one character at a time.
     */
    private fun pin(digits: String) = digits.forEach { compose.tap(it.toString()) }

    @Test
    fun guardianPinIsSetTwiceThenAskedAndLocksAfterThreeWrongTries() {
        compose.waitForText("AI 친구 하미")
        compose.onNodeWithContentDescription("보호자").performClick()

        // First time: a new PIN entered twice; a mismatch restarts.
        compose.waitForText("보호자 PIN을 설정하세요")
        // The first 1234 is held as the new PIN; 1243 does not match, so the flow returns to the
        // set prompt, and 1234 entered twice completes it.
        pin("1234")
        compose.waitForText("PIN을 다시 입력하세요")
        pin("1243")
        compose.waitForText("PIN이 일치하지 않습니다")
        compose.onNodeWithText("보호자 PIN을 설정하세요").assertExists()
        pin("1234")
        pin("1234")
        compose.waitForText("보호자 모드 - ANSIM")
        // Polled because the save finishes after the screen has changed.
        compose.waitFor { db.settingsDao().getSync()!!.guardianPin == "1234" }
        compose.onNodeWithContentDescription("뒤로").performClick()
        compose.waitForText("안심 전화")

        // Next time: asked for the PIN; three wrong tries lock the pad.
        compose.onNodeWithContentDescription("보호자").performClick()
        compose.waitForText("보호자 PIN을 입력하세요")
        // Each wrong entry shows the try count out of three; after the third, the pad shows the
        // wait message and the digit keys are disabled.
        pin("0000")
        compose.waitForText("PIN이 틀렸습니다 (1/3)")
        pin("0000")
        pin("0000")
        compose.waitForText("잠시 기다려주세요")
        compose.onNode(hasText("1") and hasClickAction()).assertIsNotEnabled()

        // After the wait, the right PIN opens the guardian screen.
        compose.mainClock.advanceTimeBy(31_000)
        // The 31-second advance of the compose clock above ends the lock without real waiting; a
        // lock longer than that would leave the keys disabled here.
        compose.waitForText("보호자 PIN을 입력하세요")
        compose.onNode(hasText("1") and hasClickAction()).assertIsEnabled()
        pin("1234")
        compose.waitForText("보호자 모드 - ANSIM")
    }

    @Test
    fun pairingStoresTheGuardianAndDisconnects() {
        compose.waitForText("AI 친구 하미")
        compose.onNodeWithContentDescription("디바이스 페어링").performClick()
        compose.waitForText("보호자를 연결해주세요")
        // The name and phone typed into the labelled fields must be stored in the pairing row with
        // paired set to true.
        compose.type("보호자 이름", "홍길동")
        compose.type("보호자 전화번호", "010-2222-3333")
        compose.tap("보호자 연결하기")
        compose.waitForText("보호자 연결됨")
        compose.onNodeWithText("홍길동").assertExists()
        compose.waitFor { db.pairingDao().getSync()!!.paired }
        val pairing = runBlocking { db.pairingDao().getSync()!! }
        assertEquals("홍길동" to "010-2222-3333", pairing.guardianName to pairing.guardianPhone)

        // Disconnecting returns to the prompt and clears paired in storage.
        compose.tap("보호자 연결 해제")
        compose.waitForText("보호자를 연결해주세요")
        compose.waitFor { !db.pairingDao().getSync()!!.paired }
    }

    @Test
    fun aiFriendGreetsAnswersFromTheChatServerAndEnds() {
        fun openAiFriend(): TextToSpeech {
            // Waits for the end button and then for idle, so the TextToSpeech instance for this
            // call exists before it is fetched.
            compose.tap("AI 친구 하미")
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("통화 종료")).fetchSemanticsNodes().isNotEmpty() }
            compose.waitForIdle()
            return ShadowTextToSpeech.getLastTextToSpeechInstance()
        }
        compose.waitForText("AI 친구 하미")
        val tts = openAiFriend()
        // The engine's success is reported by hand on the UI thread, and the greeting is then
        // expected on screen.
        compose.runOnUiThread { shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) }
        compose.waitForText("안녕! 나는 하미야. 오늘 하루 어땠어?")

        compose.tap("좋았어! 😊")
        // The chat server's reply echoes the tapped text in quotes, and the same string must be
        // what TTS spoke last.
        val reply = "\"좋았어! 😊\" 라고 했구나! 하미가 잘 들었어. 더 얘기해 줄래?"
        compose.waitForText(reply)
        assertEquals(reply, shadowOf(tts).lastSpokenText)

        // Ending the call returns to the main screen.
        compose.onNodeWithContentDescription("통화 종료").performClick()
        compose.waitForText("안심 전화")

        // Leaving a second call with back also shuts its voice down.
        val second = openAiFriend()
        // Pressing back also ends the call; the second call has its own TextToSpeech instance, and
        // it must be shut down.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("안심 전화")
        assertTrue(second !== tts && shadowOf(second).isShutdown)
    }

    @Test
    fun easyModeReplacesTheTabsAndTheOfflineBannerFollowsTheNetwork() {
        compose.waitForText("AI 친구 하미")
        // With easyMode stored, the main screen shows the emergency buttons and has no keypad tab.
        changeSettings { it.copy(easyMode = true) }
        compose.waitForText("119 긴급")
        compose.onNodeWithText("112 경찰").assertExists()
        compose.onNodeWithText("키패드").assertDoesNotExist()

        val banner = "인터넷 연결이 없습니다. 응급 시 고객센터로 전화해 주세요."
        compose.onNodeWithText(banner).assertDoesNotExist()
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val network = ShadowNetwork.newInstance(1)
        // Every registered network callback is called on the UI thread with the same network:
        // onLost shows the offline banner and onAvailable hides it.
        compose.runOnUiThread { shadowOf(cm).networkCallbacks.forEach { it.onLost(network) } }
        compose.waitForText(banner)
        compose.runOnUiThread { shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) } }
        compose.waitGone(banner)
    }
}
