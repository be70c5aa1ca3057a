/*
 * Wraps one process-wide Android TextToSpeech engine that voices fixed Korean call prompts and
 * warnings. initialize must run first, and speak drops text until the engine's init callback
 * reports success. Call, incoming and warning prompts flush whatever is playing; speakBlocked
 * queues behind it. shutdown releases the engine and resets state so initialize can build a new
 * one.
 */
package kr.belreria.ansim.service

import android.content.Context
import android.speech.tts.TextToSpeech

import java.util.Locale

/**
 * TTS (Text-to-Speech) 음성 안내 서비스
 *
 * - 수신 전화 시 발신자 정보 음성 안내
 * - 보이스피싱 위험 경고 음성 안내
 * - 화이트리스트 전화/차단 메시지 안내
 */
object TtsService {

    private var tts: TextToSpeech? = null
    private var isReady = false

    fun initialize(context: Context) {
        // A second call is ignored while an engine exists, even if it failed to start.
        if (tts != null) return
        tts = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                tts?.language = Locale.KOREAN
                tts?.setSpeechRate(0.85f)  // 약간 느리게
                isReady = true
            }
        }
    }

    fun speak(text: String, flush: Boolean = false) {
        // Text sent before setup succeeds is discarded, not queued for later.
        if (!isReady) return
        val queueMode = if (flush) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
        tts?.speak(text, queueMode, null, "tts_${System.currentTimeMillis()}")
    }

    /**
     * 전화 걸기 안내
     */
    fun speakCallAction(contactName: String) {
        speak("${contactName}에게 전화합니다", flush = true)
    }

    /**
     * 전화 수신 안내
     */
    fun speakIncomingCall(contactName: String, isWhitelisted: Boolean) {
        if (isWhitelisted) {
            speak("${contactName}이 전화했어요", flush = true)
        } else {
            speak("모르는 번호에서 전화가 왔어요. 조심하세요.", flush = true)
        }
    }

    /**
     * 보이스피싱 위험 경고
     */
    fun speakPhishingWarning(level: String) {
        // Any other level string, such as "low", speaks nothing.
        when (level) {
            "critical" -> speak("위험! 보이스피싱이에요! 지금 바로 끊으세요!", flush = true)
            "high" -> speak("주의! 이 전화가 위험할 수 있어요. 조심하세요!", flush = true)
            "medium" -> speak("이 전화를 주의해서 들으세요.", flush = true)
        }
    }

    /**
     * 차단 메시지 안내
     */
    fun speakBlocked(reason: String) {
        speak("전화가 차단되었어요. $reason")
    }

    fun stop() {
        tts?.stop()
    }

    fun shutdown() {
        tts?.stop()
        tts?.shutdown()
        tts = null
        isReady = false
    }
}
