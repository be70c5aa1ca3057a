package kr.belreria.ansim.service

import android.content.Context

import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kr.belreria.ansim.data.db.AnsimDatabase
import kr.belreria.ansim.data.entity.PhishingNumber

/**
 * 보이스피싱 번호 DB 관리 서비스
 *
 * 온라인 API와 로컬 Room DB를 동기화하여 보이스피싱 번호를 관리합니다.
 * 1. 서버에서 번호 목록 다운로드
 * 2. 로컬 Room DB에 저장
 * 3. 전화 수신 시 로컬 DB로 판별
 */
object PhishingDbService {

    /**
     * 로컬 DB가 비어있으면 내장 번호를 넣고, 서버에서 보이스피싱 번호 목록을 받아 로컬 DB에 저장
     */
    suspend fun initialize(context: Context) {
        val db = AnsimDatabase.getInstance(context)
        val dao = db.phishingNumberDao()
        val count = dao.count()

        // DB가 비어있으면 초기 데이터 삽입
        if (count == 0) {
            // Seeds the built-in list only when the table is empty, so later edits to that list
            // never reach a database that already has rows.
            dao.insertAll(builtInPhishingNumbers)
        }

        // 온라인 API에서 최신 번호 동기화 시도
        try {
            // Any sync failure is swallowed, so initialization still finishes with whatever the
            // local table already holds.
            fetchAndUpdateFromOnline(context)
        } catch (_: Exception) {
            // 네트워크 오류 시 로컬 데이터 사용
        }
    }

    /**
     * 특정 번호가 보이스피싱 번호인지 확인
     */
    suspend fun isPhishingNumber(context: Context, phone: String): PhishingNumber? {
        val db = AnsimDatabase.getInstance(context)
        // Keeps only digits and '+', e.g. "(02) 999-8888" becomes "029998888".
        val normalized = normalizePhone(phone)

        // 정확히 일치
        val exact = db.phishingNumberDao().findByPhone(normalized)
        // A stored row wins over any prefix guess, so its own source, count and category are
        // returned.
        if (exact != null) return exact

        // 앞자리 매칭 (유사 발신번호 차단)
        val matchingPrefix = knownPhishingPrefixes.firstOrNull { prefix ->
            normalized.startsWith(normalizePhone(prefix))
        }

        if (matchingPrefix != null) {
            // This record is built on the spot for the caller and is never written to the DB.
            return PhishingNumber(
                phone = normalized,
                source = "prefix_match",
                category = "suspicious_prefix"
            )
        }

        return null
    }

    // ----- Online API sync -----

    private suspend fun fetchAndUpdateFromOnline(context: Context) {
        withContext(Dispatchers.IO) {
            try {
                // 기본 API URL
                val apiUrl = "https://phishing-db.example/api/phishing-numbers"
                val url = NetworkClient.serverUrl(apiUrl)
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 5000

                // Any status other than 200 leaves the local table untouched.
                if (conn.responseCode == 200) {
                    val response = conn.inputStream.bufferedReader().use { it.readText() }
                    val numbers = parsePhishingNumbers(response)
                    // An empty or unparseable body never writes to the table.
                    if (numbers.isNotEmpty()) {
                        val db = AnsimDatabase.getInstance(context)
                        db.phishingNumberDao().insertAll(numbers)
                    }
                }
                conn.disconnect()
            } catch (_: Exception) {
                // 네트워크 실패는 무시 - 로컬 DB 사용
            }
        }
    }

    /**
     * Matches only flat objects with the keys in the order phone, source, count, category and no
     * nested braces; other objects are skipped.
     * {"phone":"070-1","source":"a","count":3,"category":"b"} gives PhishingNumber("070-1", "a",
     * 3, "b"). A count too large for Int becomes 0.
     */
    internal fun parsePhishingNumbers(json: String): List<PhishingNumber> {
        val numbers = mutableListOf<PhishingNumber>()
        // 간단한 JSON parsing (외부 라이브러리 없이)
        val pattern = Regex("\\{\"phone\"\\s*:\\s*\"([^\"]+)\"[^}]*\"source\"\\s*:\\s*\"([^\"]*)\"[^}]*\"count\"\\s*:\\s*(\\d+)[^}]*\"category\"\\s*:\\s*\"([^\"]*)\"\\}")
        pattern.findAll(json).forEach { match ->
            numbers.add(
                PhishingNumber(
                    phone = match.groupValues[1],
                    source = match.groupValues[2],
                    reportCount = match.groupValues[3].toIntOrNull() ?: 0,
                    category = match.groupValues[4]
                )
            )
        }
        return numbers
    }

    // ----- Built-in data -----

    /** 대부업종 불법 추심번호 + 사기번호 */
    private val builtInPhishingNumbers = listOf(
        PhishingNumber("1899-0000", "builtin", 100, "loan_scam"),
        PhishingNumber("1588-0000", "builtin", 85, "loan_scam"),
        PhishingNumber("02-999-8888", "builtin", 120, "impersonation"),
        PhishingNumber("070-4000-0000", "builtin", 95, "voice_phishing"),
        PhishingNumber("070-7777-7777", "builtin", 88, "voice_phishing"),
        PhishingNumber("010-0000-0000", "builtin", 50, "unknown_scam"),
        PhishingNumber("1566-0000", "builtin", 72, "loan_scam"),
        PhishingNumber("02-1234-5678", "builtin", 65, "impersonation"),
        PhishingNumber("070-8000-0000", "builtin", 90, "voice_phishing"),
        PhishingNumber("1644-0000", "builtin", 68, "loan_scam")
    )

    /** 알려진 보이스피싱 번호 앞자리 패턴 */
    private val knownPhishingPrefixes = listOf(
        "00700",
        "001",
        "002",
        "008",
        "+82-2-",   // 서울 지역번호 패턴
        "+82-10-",   // 010 번호 패턴
    )

    private fun normalizePhone(phone: String): String {
        return phone.replace(Regex("[^0-9+]"), "")
    }
}
