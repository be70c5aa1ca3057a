/*
 * Drives MainActivity's phone screen under Robolectric through Compose semantics. Tabs are
 * switched by tapping their labels, and results are checked in the Room database, the shadow
 * TelecomManager's outgoing calls, or the latest Toast. FreshApp is the outer rule, so the
 * database is reset and reseeded before the activity launches. Each test then changes seeded
 * contacts such as c1 and c5 through the DAO, and waits with the ScreenTestKit helpers for the
 * screen to show the change.
 */
package kr.belreria.ansim

import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The phone screen's four tabs, and placing or refusing outgoing calls from them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h914dp") // taller only: a wider qualifier freezes Compose dialogs (robolectric#8460)
class PhoneScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(compose)

    /**
     * getById suspends, hence runBlocking. The !! fails the test at once if the seeded id is
     * missing.
     */
    private fun contact(id: String) = runBlocking { db.contactDao().getById(id)!! }

    /**
     * Digit keys are matched as clickable text, so plain text such as the number display is never
     * tapped.
     */
    private fun key(digit: String) = compose.onNode(hasText(digit) and hasClickAction()).performClick()

    @Test
    fun favouritesAndDialerPlaceAllowedCallsAndRefuseOthers() {
        // Granted before any call is attempted, so the app is allowed to place calls.
        grantCallPhone(compose.activity)
        // dayTime moves the night window two hours ahead, so the night rule cannot refuse these
        // calls whatever the hour.
        changeSettings(::dayTime)
        runBlocking {
            // c1 becomes an emergency contact and c5 (which owns 010-4567-8901) is blacklisted.
            // The refusal loop below depends on c5.
            db.contactDao().update(contact("c1").copy(isEmergency = true))
            db.contactDao().update(contact("c5").copy(isBlacklisted = true))
        }

        // Favourites: only the favourite contact, each with a call action, plus the AI friend.
        compose.waitForText("엄마")
        compose.onNodeWithText("AI 친구 하미").assertExists()
        compose.onNodeWithText("아빠").assertDoesNotExist()
        compose.onNodeWithContentDescription("엄마에게 전화").performClick()
        // Calls are placed asynchronously, so the check waits instead of reading at once.
        compose.waitFor { placedCalls().isNotEmpty() }
        assertEquals(listOf(Uri.fromParts("tel", "010-1234-5678", null)), placedCalls())

        // Dialer: at most 13 digits, delete removes one, call passes the number on.
        compose.tap("키패드")
        "0101234567899".forEach { key(it.toString()) }
        // A fourteenth digit is ignored: the display still shows only the first 13.
        key("5")
        compose.onNodeWithText("0101234567899").assertExists()
        compose.onNodeWithContentDescription("지우기").performClick()
        compose.onNodeWithText("010123456789").assertExists()
        compose.onNodeWithContentDescription("지우기").performClick()
        // Two deletes have left "01012345678", which the call button passes on as typed, without
        // hyphens.
        compose.onNodeWithContentDescription("전화 걸기").performClick()
        compose.waitFor { placedCalls().size == 2 }
        assertEquals(Uri.fromParts("tel", "01012345678", null), placedCalls()[1])

        // An unknown and a blacklisted number are refused with the reason; nothing is placed.
        for ((number, reason) in listOf("0109990000" to "화이트리스트에 없는 번호입니다", "01045678901" to "블랙리스트에 등록된 번호입니다")) {
            // Thirteen deletes clear the display, since it can never hold more than 13 digits.
            repeat(13) { compose.onNodeWithContentDescription("지우기").performClick() }
            number.forEach { key(it.toString()) }
            compose.onNodeWithContentDescription("전화 걸기").performClick()
            // A refused call shows the checker's reason as a toast.
            compose.waitFor { ShadowToast.getTextOfLatestToast() == reason }
        }
        // Waiting for idle lets any late call arrive before the count is checked.
        compose.waitForIdle()
        assertEquals(2, placedCalls().size)
    }

    @Test
    fun contactsSearchAddEditAndDelete() {
        // Blacklisting c5 here lets the edit below show that the flag survives a rename.
        runBlocking { db.contactDao().update(contact("c5").copy(isBlacklisted = true)) }
        compose.waitForText("AI 친구 하미")
        compose.tap("연락처")
        compose.waitForText("친구 민수")

        // Search by name and number (relationship below); the x icon clears it.
        val search = compose.onNode(hasSetTextAction())
        // "3456" finds the contact by number. Waiting for 아빠 to vanish proves the filter has
        // applied.
        for ((query, found) in listOf("엄마" to "엄마", "3456" to "선생님")) {
            search.performTextClearance()
            search.performTextInput(query)
            compose.waitGone("아빠")
            // The search field also holds the query text, so it is excluded from the match.
            compose.onNode(hasText(found) and hasClickAction() and !hasSetTextAction()).assertExists()
        }
        // The clear icon is the clickable node inside the search field.
        compose.onNode(hasClickAction() and !hasSetTextAction() and hasAnyAncestor(hasSetTextAction())).performClick()
        compose.waitForText("아빠")

        // Adding: a blank name is refused; two added contacts each get their own id.
        compose.tap("+ 연락처 추가")
        // Tapping 추가 with a blank name leaves the dialog open.
        compose.tap("추가")
        compose.onNodeWithText("연락처 추가").assertExists()
        compose.type("이름", "지민")
        compose.type("전화번호", "010-7777-0001")
        compose.type("관계 (예: 딸, 아들)", "딸")
        compose.tap("추가")
        compose.waitForText("지민")
        compose.tap("+ 연락처 추가")
        compose.type("이름", "지수")
        compose.type("전화번호", "010-7777-0002")
        compose.tap("추가")
        compose.waitForText("지수")
        // The two additions bring the table to 8 rows.
        compose.waitFor { db.contactDao().getAll().first().size == 8 }
        val added = runBlocking { db.contactDao().getAll().first() }.filter { it.name == "지민" || it.name == "지수" }
        // Two distinct ids: the new contacts do not share or overwrite one id.
        assertEquals(2, added.map { it.id }.toSet().size)
        // The query matches the relationship entered for 지민, not a name.
        search.performTextInput("딸")
        compose.waitGone("지수")
        compose.onNode(hasText("지민") and hasClickAction()).assertExists()
        search.performTextClearance()

        // Editing the name keeps the contact's other flags.
        compose.onNode(hasText("친구 민수") and hasClickAction()).performClick()
        compose.onNodeWithText("연락처 편집").assertExists()
        // The name field is found by its label text and cleared before typing.
        compose.onNode(hasSetTextAction() and hasText("이름")).performTextClearance()
        compose.type("이름", "민수")
        compose.tap("저장")
        compose.waitFor { contact("c5").name == "민수" }
        val edited = contact("c5")
        // Renaming keeps both list flags and the phone number.
        assertTrue(edited.isBlacklisted && edited.isWhitelisted)
        assertEquals("010-4567-8901", edited.phone)

        // Deleting removes the contact.
        compose.onNode(hasText("지수") and hasClickAction()).performClick()
        compose.tap("삭제")
        compose.waitGone("지수")
        compose.waitFor { db.contactDao().getAll().first().none { it.name == "지수" } }
    }

    @Test
    fun historyListsRecordsOpensTheDetailAndSaysWhenEmpty() {
        compose.waitForText("AI 친구 하미")
        compose.tap("기록")
        compose.waitForText("대출상담")
        // Each history row carries the name and its risk label together.
        compose.onNode(hasText("대출상담") and hasText("피싱")).assertExists()
        compose.onNode(hasText("알 수 없음") and hasText("위험")).assertExists()
        compose.onNode(hasText("엄마") and hasText("안전")).assertExists()

        compose.onNode(hasText("010-9999-0000") and hasClickAction()).performClick()
        compose.waitForText("차단 사유: 화이트리스트에 없는 번호입니다")
        compose.onNodeWithText("차단됨").assertExists()
        // The detail view replaces the list, so no row remains on screen.
        compose.onAllNodes(hasText("대출상담")).assertCountEquals(0)
        compose.tap("← 뒤로")
        compose.waitForText("대출상담")

        // Raw SQL skips the DAO. Running it inside runInTransaction on a worker thread lets Room
        // notice the change, so the history Flow emits an empty list.
        thread { db.runInTransaction { db.openHelper.writableDatabase.execSQL("DELETE FROM call_records") } }.join()
        compose.waitForText("통화 기록이 없습니다")
    }
}
