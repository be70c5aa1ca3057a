/*
 * Tests OfflineManager, NetworkClient and TtsService against the servers from StandIns, changing
 * connectivity through the callbacks registered on ConnectivityManager. Alerts go in through
 * OfflineManager.queueAlert, and the tests poll the server's received alert bodies for the title.
 * An alert sent while offline, or one whose send is refused, stays queued and goes out when
 * onAvailable fires. The TTS test checks which phrase and queue mode each TtsService call produces
 * once the engine reports success.
 */
package kr.belreria.ansim

import android.net.ConnectivityManager
import android.speech.tts.TextToSpeech
import kotlinx.coroutines.runBlocking
import kr.belreria.ansim.data.entity.Alert
import kr.belreria.ansim.service.NetworkClient
import kr.belreria.ansim.service.OfflineManager
import kr.belreria.ansim.service.TtsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class NetworkServicesTest {
    /**
     * Kept in a field as well as in the chain so the tests can reach its servers and start it
     * again.
     */
    private val standIns = StandIns()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(standIns)

    private val stubs get() = standIns.servers
    private val cm get() = context.getSystemService(ConnectivityManager::class.java)
    /**
     * The same network instance is used for both onLost and onAvailable.
     */
    private val network = ShadowNetwork.newInstance(1)

    private fun alert(title: String) = Alert(type = "phishing", severity = "danger", title = title, message = "m")

    /**
     * Polls every 50 ms until a received body contains the title as a quoted JSON string, or gives
     * up after within milliseconds.
     */
    private fun received(title: String, within: Long = 5_000): Boolean {
        val end = System.currentTimeMillis() + within
        while (System.currentTimeMillis() < end) {
            if (stubs.receivedAlerts().any { "\"$title\"" in it }) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun setNetwork(up: Boolean) = shadowOf(cm).networkCallbacks.forEach {
        if (up) it.onAvailable(network) else it.onLost(network)
    }

    @Test
    fun alertSentAtOnceWhileOnline() {
        assertTrue(OfflineManager.isOnline.value)
        OfflineManager.queueAlert(alert("online"))
        assertTrue(received("online"))
        // The body carries only type, title and message, in that order; severity is not sent.
        assertEquals("""{"type":"phishing","title":"online","message":"m"}""", stubs.receivedAlerts().single())
    }

    @Test
    fun alertQueuedWhileOfflineArrivesWhenTheNetworkReturns() = runBlocking<Unit> {
        // Fails early if no connectivity callback is registered, since the offline path depends on
        // one.
        assertTrue(shadowOf(cm).networkCallbacks.isNotEmpty())
        setNetwork(false)
        assertFalse(OfflineManager.isOnline.value)
        OfflineManager.queueAlert(alert("offline"))
        // Nothing may arrive during half a second offline.
        assertFalse(received("offline", within = 500))

        setNetwork(true)
        assertTrue(OfflineManager.isOnline.value)
        assertTrue(received("offline"))
        // The restore also syncs the phishing-number list.
        val end = System.currentTimeMillis() + 5_000
        // The synced phishing list is polled by the hyphenated number and then read by its digits,
        // so the lookup must ignore hyphens.
        while (db.phishingNumberDao().findByPhone("1600-4444") == null && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals("loan_scam", db.phishingNumberDao().findByPhone("16004444")?.category)
    }

    @Test
    fun alertThatFailsToSendIsRetriedWhenTheNetworkReturns() {
        stubs.stop()
        OfflineManager.queueAlert(alert("retry"))
        // With the servers stopped the send is refused. The sleep gives the alert time to return
        // to the queue, and restarting the servers and signalling the network then sends it.
        Thread.sleep(1_000) // the refused send puts it back in the queue
        standIns.start()
        setNetwork(true)
        assertTrue(received("retry"))
    }

    @Test
    fun networkClientReportsConnectivityAndChatsWithTheAiServer() = runBlocking<Unit> {
        assertTrue(NetworkClient.isOnline(context))
        val reply = NetworkClient.chatWithAi("안녕", "")
        assertTrue(reply.success)
        assertEquals("\"안녕\" 라고 했구나! 하미가 잘 들었어. 더 얘기해 줄래?", reply.response)

        stubs.stop()
        assertFalse(NetworkClient.chatWithAi("안녕", "").success)
        // With no active network info, isOnline reports false.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertFalse(NetworkClient.isOnline(context))
    }

    @Test
    fun ttsSpeaksOnlyOnceTheEngineIsReady() {
        TtsService.initialize(context)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        TtsService.speakBlocked("야간")
        // Before onInit reports success, nothing is spoken.
        assertNull(tts.lastSpokenText)

        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        TtsService.speakIncomingCall("엄마", isWhitelisted = true)
        // A whitelisted caller is announced by name with QUEUE_FLUSH, cutting off earlier speech.
        assertEquals("엄마이 전화했어요" to TextToSpeech.QUEUE_FLUSH, tts.lastSpokenText to tts.queueMode)
        TtsService.speakIncomingCall("010-1", isWhitelisted = false)
        assertEquals("모르는 번호에서 전화가 왔어요. 조심하세요.", tts.lastSpokenText)
        TtsService.speakPhishingWarning("high")
        assertEquals("주의! 이 전화가 위험할 수 있어요. 조심하세요!", tts.lastSpokenText)
        // medium and low both produce the same caution phrase; high has its own warning.
        TtsService.speakPhishingWarning("medium")
        assertEquals("이 전화를 주의해서 들으세요.", tts.lastSpokenText)
        TtsService.speakPhishingWarning("low")
        assertEquals("이 전화를 주의해서 들으세요.", tts.lastSpokenText)
        TtsService.speakBlocked("야간 시간대입니다")
        // The blocked-call message appends the reason and uses QUEUE_ADD, so it waits behind
        // current speech.
        assertEquals("전화가 차단되었어요. 야간 시간대입니다" to TextToSpeech.QUEUE_ADD, tts.lastSpokenText to tts.queueMode)
    }
}
