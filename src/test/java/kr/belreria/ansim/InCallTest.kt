/*
 * Tests AnsimInCallService and CallManager under Robolectric with android.telecom Call objects
 * built by reflection. On telecom's side is a dynamic proxy that only logs the method names it
 * receives into requests. One test follows a ringing call through onCallAdded, the launched
 * InCallActivity, the answer and hang-up buttons, onCallRemoved, and the call record written
 * afterwards. The other checks that CallManager follows only the most recently added call. Call
 * states change through Robolectric shadows.
 */
package kr.belreria.ansim

import android.app.Application
import android.net.Uri
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.Phone
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.android.internal.telecom.IInCallAdapter
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kr.belreria.ansim.service.AnsimInCallService
import kr.belreria.ansim.service.CallManager
import kr.belreria.ansim.ui.InCallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder

@RunWith(RobolectricTestRunner::class)
class InCallTest {
    /**
     * An empty compose rule, because the activity is launched by hand from the intent the service
     * starts.
     */
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(compose)

    /** What the app asked telecom to do, by InCallAdapter method name. */
    private val requests = mutableListOf<String>()

    private fun ringingCall(number: String): Call {
        // Each IInCallAdapter call only appends its method name and returns null, so answer and
        // disconnect requests can be asserted without a telecom system service.
        val telecom = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IInCallAdapter::class.java)) { _, m, _ ->
            requests += m.name; null
        } as IInCallAdapter
        // Call has no public constructor, so the hidden one is looked up by these parameter types;
        // a platform change to them fails here with NoSuchMethodException.
        val call = Call::class.java.getDeclaredConstructor(Phone::class.java, String::class.java,
            InCallAdapter::class.java, String::class.java, Int::class.java)
            .apply { isAccessible = true }.newInstance(null, number, InCallAdapter(telecom), context.packageName, 35)
        // The call gets a tel: handle with the number and starts as ringing before the service
        // sees it.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:$number")).build())
        shadowOf(call).setState(Call.STATE_RINGING)
        return call
    }

    /** Telecom moving the call to a new state. */
    private fun Call.becomes(state: Int) {
        // setState alone changes only what getState returns; triggerStateChanged also notifies
        // registered Call.Callback listeners.
        shadowOf(this).setState(state)
        shadowOf(this).triggerStateChanged(state)
    }

    /**
     * Polls up to 10 seconds for any node showing the text.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun ringingCallOpensInCallScreenAnswersAndEndedCallIsRecorded() {
        awaitSeed()
        val service = Robolectric.setupService(AnsimInCallService::class.java)
        val call = ringingCall("010-1234-5678")
        // Adding a ringing call must start InCallActivity; the started intent is taken from the
        // shadow application and reused to launch it.
        service.onCallAdded(call)

        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(InCallActivity::class.java.name, intent.component?.className)
        ActivityScenario.launch<InCallActivity>(intent).use { scenario ->
            waitFor("엄마")
            // The number resolves to the seeded contact 엄마, and the screen marks it as registered.
            compose.onNodeWithText("등록된 연락처").assertExists()
            compose.onNodeWithContentDescription("수신").performClick()
            // Answering must send exactly one telecom request, answerCall.
            assertEquals(listOf("answerCall"), requests)

            // The end button is only expected after telecom reports ACTIVE, and the wait covers
            // the recomposition.
            call.becomes(Call.STATE_ACTIVE)
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasContentDescription("통화 종료")).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("엄마").assertExists()
            compose.onNodeWithContentDescription("통화 종료").performClick()
            // last() is used because the earlier answerCall stays in the list.
            assertEquals("disconnectCall", requests.last())

            service.onCallRemoved(call)
            // Removing the call sets CallManager's state to DISCONNECTED and finishes the
            // activity.
            assertEquals(Call.STATE_DISCONNECTED, CallManager.callState.value)
            compose.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }

        // The seeded records are r1..r6; the new one is written by PhoneViewModel.recordCall.
        fun newRecords() = runBlocking { db.callRecordDao().getAll().first() }.filter { !it.id.matches(Regex("r[1-6]")) }
        // Polled because the record is written asynchronously after the call ends.
        pollUntil("the call was not recorded") { newRecords().isNotEmpty() }
        val record = newRecords().single()
        // The record links the call to c1 as a completed incoming call.
        assertEquals(listOf("010-1234-5678", "엄마", "c1", "incoming", "completed"),
            listOf(record.phone, record.contactName, record.contactId, record.direction, record.status))
    }

    /** A second call replaces the first; the old call's state changes and removal no longer count. */
    @Test
    fun callManagerFollowsOnlyTheCurrentCall() {
        awaitSeed()
        val service = Robolectric.setupService(AnsimInCallService::class.java)
        val first = ringingCall("010-9999-1111")
        service.onCallAdded(first)
        val second = ringingCall("010-2345-6789")
        service.onCallAdded(second)
        // With two calls added, the incoming number is the second call's.
        assertEquals("010-2345-6789", CallManager.incomingNumber.value)

        first.becomes(Call.STATE_ACTIVE)
        service.onCallRemoved(first)
        // The first call going active and then being removed leaves the state at RINGING, which is
        // the second call's state.
        assertEquals(Call.STATE_RINGING, CallManager.callState.value)

        second.becomes(Call.STATE_ACTIVE)
        assertEquals(Call.STATE_ACTIVE, CallManager.callState.value)
        service.onCallRemoved(second)
        // Only the current call's changes count: ACTIVE, then DISCONNECTED on its removal.
        assertEquals(Call.STATE_DISCONNECTED, CallManager.callState.value)
    }
}
