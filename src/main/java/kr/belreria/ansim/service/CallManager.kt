/*
 * Keeps the one active telecom Call and republishes its state and number as StateFlows for the
 * call screen. setCall must come first: it moves the callback to the new call and seeds both
 * flows. Later changes arrive through the callback, and removeCall ends with STATE_DISCONNECTED.
 * answer, reject and hangup act on the held call and do nothing when none is held.
 */
package kr.belreria.ansim.service

import android.telecom.Call
import android.telecom.VideoProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 현재 통화(android.telecom.Call)를 들고 있는 관리자. 앱의 InCallService가 통화를 넘겨주고,
 * 통화 화면은 상태와 번호를 구독하며 받기·거절·끊기를 요청합니다.
 */
object CallManager {

    private var currentCall: Call? = null

    private val _callState = MutableStateFlow(Call.STATE_NEW)
    val callState: StateFlow<Int> = _callState

    private val _incomingNumber = MutableStateFlow<String?>(null)
    val incomingNumber: StateFlow<String?> = _incomingNumber

    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            // Ignores callbacks from a call that has already been replaced.
            if (call == currentCall) _callState.value = state
        }
    }

    /** InCallService가 새 통화를 넘길 때 호출합니다. */
    @Suppress("DEPRECATION")
    fun setCall(call: Call) {
        // The old call is unregistered first, so its later state changes cannot reach the flow.
        currentCall?.unregisterCallback(callback)
        currentCall = call
        call.registerCallback(callback)
        // schemeSpecificPart drops the tel: scheme and leaves only the number.
        _incomingNumber.value = call.details?.handle?.schemeSpecificPart
        _callState.value = call.state
    }

    /** 통화가 시스템에서 사라지면 끝난 통화로 표시합니다. */
    fun removeCall(call: Call) {
        // A stale call removed after a newer one was set leaves the current call untouched.
        if (call != currentCall) return
        call.unregisterCallback(callback)
        currentCall = null
        _callState.value = Call.STATE_DISCONNECTED
    }

    fun answer() {
        currentCall?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    fun reject() {
        currentCall?.reject(false, null)
    }

    fun hangup() {
        currentCall?.disconnect()
    }
}
