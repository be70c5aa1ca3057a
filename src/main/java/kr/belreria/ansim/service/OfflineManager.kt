package kr.belreria.ansim.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kr.belreria.ansim.data.entity.Alert
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * 오프라인 관리자.
 * 인터넷 끊김 시 보호자 알림을 큐에 저장.
 * 인터넷 복구 시 알림 재시도 + DB 동기화.
 */
object OfflineManager {

    private var context: Context? = null
    private val _isOnline = MutableStateFlow(true)
    val isOnline: StateFlow<Boolean> = _isOnline
    private val pendingAlerts = mutableListOf<Alert>()

    /** 초기화 + 네트워크 콜백 등록 */
    fun initialize(context: Context) {
        // Keeps the application context so this singleton does not hold on to an Activity.
        this.context = context.applicationContext
        // Sets the starting state before any network callback arrives.
        _isOnline.value = NetworkClient.isOnline(context)

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        cm.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                _isOnline.value = true
                // This can run once for each network that gains internet, so the queue may be
                // drained several times.
                onNetworkRestored()
            }

            override fun onLost(network: Network) {
                _isOnline.value = false
            }
        })
    }

    /** 보호자 알림 큐에 추가 — 오프라인이면 저장, 온라인이면 즉시 발송 */
    fun queueAlert(alert: Alert) {
        // The check and the add share the lock with the restore's drain, so an alert is never
        // added just after the queue was emptied.
        synchronized(pendingAlerts) {
            if (_isOnline.value) {
                sendAlertToGuardian(alert)
            } else {
                pendingAlerts.add(alert)
            }
        }
    }

    /** 인터넷 복구 시 실행 */
    private fun onNetworkRestored() {
        // Before initialize, nothing is resent and queued alerts stay in the list.
        val ctx = context ?: return
        CoroutineScope(Dispatchers.IO).launch {
            // Step 1: 큐에 쌓인 알림 재전송
            val alerts: List<Alert>
            synchronized(pendingAlerts) {
                // Copy and clear under the lock so each alert is taken once. Alerts that fail
                // again are re-added for the next restore.
                alerts = pendingAlerts.toList()
                pendingAlerts.clear()
            }
            alerts.forEach { sendAlertToGuardian(it) }

            // Step 2: 전화번호 DB 동기화
            try {
                PhishingDbService.initialize(ctx)
            } catch (_: Exception) {}
        }
    }

    /**
     * 보호자 앱에 알림 발송.
     * 실패 시 다시 큐에 저장.
     */
    private fun sendAlertToGuardian(alert: Alert) {
        // Each send runs on its own IO coroutine, so the caller never waits and delivery order is
        // not fixed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // quote escapes quotes and control characters.
                val json = "{\"type\":${JSONObject.quote(alert.type)}," +
                    "\"title\":${JSONObject.quote(alert.title)}," +
                    "\"message\":${JSONObject.quote(alert.message)}}"
                val url = NetworkClient.serverUrl("https://alerts.example/api/alerts")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/json")
                conn.connectTimeout = 5000
                conn.doOutput = true
                conn.outputStream.bufferedWriter().use { it.write(json) }
                // Reading the response code forces the request. Any HTTP status counts as sent,
                // and only exceptions re-queue.
                try { conn.responseCode } finally { conn.disconnect() }
            } catch (_: Exception) {
                // 실패 시 다시 큐에
                synchronized(pendingAlerts) {
                    pendingAlerts.add(alert)
                }
            }
        }
    }
}
