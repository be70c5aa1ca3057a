/*
 * Composable content for the in-call activity: it watches call state and the incoming number from
 * CallManager, looks up a matching contact in the local database, and shows an incoming-call
 * screen while ringing or an active-call screen otherwise. The activity is finished when the call
 * disconnects or is rejected, and when the active screen reports an end, the call is recorded
 * through PhoneViewModel with its direction taken from isIncoming.
 */
package kr.belreria.ansim.ui

import android.telecom.Call
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import kr.belreria.ansim.data.db.AnsimDatabase
import kr.belreria.ansim.service.CallManager
import kr.belreria.ansim.ui.screen.ActiveCallScreen
import kr.belreria.ansim.ui.screen.IncomingCallScreen
import kr.belreria.ansim.viewmodel.PhoneViewModel

/**
 * InCallActivity의 Compose 콘텐츠
 */
class InCallContent(
    private val activity: InCallActivity,
    private val isIncoming: Boolean
) : @Composable () -> Unit {

    /**
     * The class itself serves as the composable lambda, so the activity can pass an instance
     * wherever content is expected.
     */
    @Composable
    override fun invoke() {
        val callState by CallManager.callState.collectAsState()
        val incomingNumber by CallManager.incomingNumber.collectAsState()
        val phoneViewModel: PhoneViewModel = viewModel()

        // 연락처 정보 상태
        var contactName by remember { mutableStateOf("") }
        var contactEmoji by remember { mutableStateOf("👤") }
        var contactId by remember { mutableStateOf<String?>(null) }
        var isWhitelisted by remember { mutableStateOf(false) }

        // 번호가 바뀌면 연락처 정보 조회
        LaunchedEffect(incomingNumber) {
            // With no number yet, the lookup is skipped and the fields keep their defaults: empty
            // name, placeholder emoji, null id, not whitelisted.
            val number = incomingNumber ?: return@LaunchedEffect
            val db = AnsimDatabase.getInstance(activity)
            val contact = db.contactDao().findByPhone(number)
            if (contact != null) {
                contactName = contact.name
                contactEmoji = contact.photo
                contactId = contact.id
                isWhitelisted = contact.isWhitelisted
            } else {
                // Only the name changes on a miss, so the raw number is displayed as the caller
                // name.
                contactName = number
            }
        }

        // 통화가 끝나면 화면 닫기
        LaunchedEffect(callState) {
            // Keyed on callState, this effect reruns on every state change and finishes the
            // activity once the state reaches disconnected.
            if (callState == Call.STATE_DISCONNECTED) {
                activity.finish()
            }
        }

        when {
            // Any state other than ringing falls through to the active-call screen.
            callState == Call.STATE_RINGING -> {
                // The name falls back to the number, then to the "unknown" text.
                IncomingCallScreen(
                    callerName = contactName.ifEmpty { incomingNumber ?: "알 수 없음" },
                    callerPhone = incomingNumber ?: "",
                    callerEmoji = contactEmoji,
                    isWhitelisted = isWhitelisted,
                    onAccept = { CallManager.answer() },
                    onReject = {
                        CallManager.reject()
                        activity.finish()
                    }
                )
            }
            else -> {
                // When the screen reports the end, contactName may hold the raw number, and
                // contactId is null for unknown callers.
                ActiveCallScreen(
                    contactName = contactName.ifEmpty { incomingNumber ?: "알 수 없음" },
                    contactPhone = incomingNumber ?: "",
                    contactEmoji = contactEmoji,
                    onHangup = { CallManager.hangup() },
                    onCallEnd = { duration ->
                        // 통화 종료 기록 저장
                        phoneViewModel.recordCall(
                            incomingNumber ?: "",
                            contactName,
                            contactId,
                            if (isIncoming) "incoming" else "outgoing",
                            duration,
                            null
                        )
                    }
                )
            }
        }
    }
}
