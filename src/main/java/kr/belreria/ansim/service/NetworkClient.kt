package kr.belreria.ansim.service

import android.content.Context
import android.net.ConnectivityManager
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 네트워크 상태 확인과 AI 채팅 서버 호출.
 */
object NetworkClient {

    /**
     * The system property ansim.server (for example http://127.0.0.1:8089) replaces the scheme,
     * host and port of every server the app talks to; without it the given address is used.
     */
    fun serverUrl(defaultUrl: String): URL {
        val base = System.getProperty("ansim.server") ?: return URL(defaultUrl)
        return URL(base.trimEnd('/') + URL(defaultUrl).path)
    }

    /** 현재 기본 네트워크가 연결되어 있는지 */
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * AI 채팅 서버에 메시지와 최근 대화를 보내고 답을 받습니다. 실패하면 success = false.
     */
    suspend fun chatWithAi(message: String, history: String): AiChatResult = withContext(Dispatchers.IO) {
        try {
            val conn = serverUrl("https://ai-chat.example/api/chat").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.connectTimeout = 5000
            conn.readTimeout = 10000
            conn.doOutput = true
            val body = JSONObject().put("message", message).put("history", history).toString()
            conn.outputStream.bufferedWriter().use { it.write(body) }
            try {
                if (conn.responseCode != 200) return@withContext AiChatResult(false)
                val reply = JSONObject(conn.inputStream.bufferedReader().readText()).optString("response")
                AiChatResult(true, reply)
            } finally {
                conn.disconnect()
            }
        } catch (_: Exception) {
            AiChatResult(false)
        }
    }
}
