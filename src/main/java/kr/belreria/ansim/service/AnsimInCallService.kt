/*
 * Receives calls from the telecom system and hands each one to CallManager. It then opens
 * InCallActivity, marking the call as incoming when it is still ringing. When the system removes a
 * call, it tells CallManager so the call screen sees the call end.
 */
package kr.belreria.ansim.service

import android.content.Intent
import android.telecom.Call
import android.telecom.InCallService
import kr.belreria.ansim.ui.InCallActivity

/**
 * 기본 전화 앱으로서 시스템의 통화를 받아 CallManager에 넘기고 통화 화면을 엽니다.
 */
class AnsimInCallService : InCallService() {

    @Suppress("DEPRECATION")
    override fun onCallAdded(call: Call) {
        CallManager.setCall(call)
        startActivity(
            Intent(this, InCallActivity::class.java)
                .putExtra(InCallActivity.EXTRA_INCOMING, call.state == Call.STATE_RINGING)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    override fun onCallRemoved(call: Call) {
        CallManager.removeCall(call)
    }
}
