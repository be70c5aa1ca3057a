/*
 * Runs a Korean voice chat companion: initialize creates a TextToSpeech engine, startConversation
 * speaks a greeting, each reply is picked from canned lists by keyword or turn count, and
 * endConversation speaks a farewell. The reply methods share conversationHistory, conversationTurn
 * and userName, and every spoken line goes through speak, which does nothing until the engine
 * reports success. The async path first tries the server through NetworkClient and falls back to
 * the same local rules.
 */
package kr.belreria.ansim.service

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * AI 친구 서비스
 */
class AiFriendService(private val context: Context) {

    companion object {
        /**
         * Fixed identity values exposed on the companion; nothing in this class reads them.
         */
        const val AI_FRIEND_CONTACT_ID = "ai-friend"
        const val AI_FRIEND_NAME = "AI 친구 하미"
        const val AI_FRIEND_PHONE = "0000-AI-FRIEND"
        const val AI_FRIEND_EMOJI = "🤖"
    }

    private var tts: TextToSpeech? = null
    private var isReady = false
    /**
     * Holds alternating "사용자:" and "하미:" lines and is never cleared, so it keeps growing across
     * conversations; only its last 10 entries are sent to the server.
     */
    private val conversationHistory = mutableListOf<String>()
    private var userName: String = "친구"
    /**
     * Counts user turns since the last startConversation and picks the phase of the generic
     * replies.
     */
    private var conversationTurn = 0

    fun initialize(onReady: () -> Unit = {}) {
        // Voice settings and isReady are applied only on SUCCESS; on failure onReady is never
        // called and every later speak is silently dropped.
        tts = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                tts?.language = Locale.KOREAN
                tts?.setSpeechRate(0.9f) // 약간 느리게
                tts?.setPitch(1.1f) // 약간 밝은 톤
                isReady = true
                onReady()
            }
        }
    }

    /**
     * 대화 시작
     */
    fun startConversation(userName: String = "친구") {
        this.userName = userName
        // Resets the turn count but not the history, so a new call restarts the early-phase
        // replies while the server still sees older lines.
        conversationTurn = 0
        val greeting = getGreeting()
        speak(greeting)
    }

    /**
     * 사용자 응답 처리
     */
    fun respondToUser(userMessage: String = ""): String {
        // Incremented before generating, so the first reply runs with turn 1.
        conversationTurn++
        conversationHistory.add("사용자: $userMessage")

        val response = generateResponse(userMessage)
        conversationHistory.add("하미: $response")

        speak(response)
        return response
    }

    /**
     * 비동기: 서버에 AI 응답 요청 시도 (네트워크 가능 시)
     */
    suspend fun respondToUserAsync(userMessage: String): String {
        conversationTurn++
        conversationHistory.add("사용자: $userMessage")
        if (NetworkClient.isOnline(context)) {
            // The user message was already appended, so the last 10 joined lines end with the
            // current message.
            val result = NetworkClient.chatWithAi(userMessage, conversationHistory.takeLast(10).joinToString("\n"))
            // A failed or empty server reply falls through to the local rules without adding the
            // user line a second time.
            if (result.success && result.response.isNotEmpty()) {
                conversationHistory.add("하미: ${result.response}")
                speak(result.response)
                return result.response
            }
        }
        // 오프라인이거나 서버 응답이 없으면 로컬 응답 사용
        val response = generateResponse(userMessage)
        conversationHistory.add("하미: $response")
        speak(response)
        return response
    }

    /**
     * 대화 종료
     */
    fun endConversation() {
        val farewell = getFarewell()
        speak(farewell)
    }

    private fun speak(text: String) {
        if (isReady) {
            // QUEUE_ADD appends to the engine's queue, so a greeting and the replies that follow
            // play in order instead of cutting each other off.
            tts?.speak(text, TextToSpeech.QUEUE_ADD, null, "ai_friend_${System.currentTimeMillis()}")
        }
    }

    /**
     * Halts current and queued speech but keeps the engine, so speak works again afterwards.
     */
    fun stop() {
        tts?.stop()
    }

    /**
     * After this, isReady is false and tts is null, so speak stays silent until initialize is
     * called again.
     */
    fun shutdown() {
        tts?.stop()
        tts?.shutdown()
        tts = null
        isReady = false
    }

    /**
     * 인사말 생성
     */
    private fun getGreeting(): String {
        val greetings = listOf(
            "안녕! 나는 하미야. 오늘 하루 어땠어?",
            "안녕 ${userName}! 하미야. 심심했지? 나도 네가 보고 싶었어!",
            "야호! ${userName}! 전화해줘서 고마워. 오늘 뭐 했어?",
            "안녕 안녕! 하미 왔어! 오늘 기분이 어때?",
            "우와, ${userName}이 전화했다! 하미는 지금 엄청 기뻐!"
        )
        return greetings.random()
    }

    /**
     * 사용자 메시지에 대한 응답 생성
     */
    private fun generateResponse(userMessage: String): String {
        // lowercase only changes Latin letters; Hangul keywords are matched as written.
        val msg = userMessage.lowercase()

        // 감정 키워드 분석
        return when {
            // 슬픔/외로움
            containsAny(msg, listOf("슬퍼", "우울", "힘들", "외로", "무서")) -> getSadResponse()

            // 기쁨/좋음
            containsAny(msg, listOf("기뻐", "좋아", "행복", "재밌", "신나")) -> getHappyResponse()

            // 화남/짜증
            containsAny(msg, listOf("화나", "짜증", "싫어", "미워")) -> getAngryResponse()

            // 배고파
            containsAny(msg, listOf("배고파", "밥", "먹")) -> getFoodResponse()

            // 잠
            containsAny(msg, listOf("잘자", "졸려", "자야")) -> getSleepResponse()

            // 일반 대화 (턴에 따라)
            conversationTurn <= 2 -> getEarlyResponse()
            // Checked only when no keyword matched, and the first true branch wins, so a message
            // with both "슬퍼" and "좋아" gets a sad reply. Turns 1–2 are early, 3–5 mid, 6–8 late and
            // 9 or more wrapping; for example, turn 6 fails both <= 2 and <= 5 and lands in the
            // late list.
            conversationTurn <= 5 -> getMidResponse()
            conversationTurn <= 8 -> getLateResponse()
            else -> getWrappingResponse()
        }
    }

    private fun getSadResponse(): String {
        val responses = listOf(
            "괜찮아, $userName. 하미가 옆에 있으니까. 같이 심호흡 해볼까? 후우~",
            "슬플 때는 울어도 돼. 하미가 계속 여기 있을게.",
            "힘들었구나... 하미한테 이야기해 줘서 고마워. 넌 잘하고 있어!",
            "에이, 슬프면 안 돼! 하미가 재밌는 이야기 해줄까? 오리가 길을 건넌 이유는? 반대편에 가려고! 헤헤",
            "괜찮아 괜찮아. 내일은 분명 좋은 일이 있을 거야. 하미가 약속!"
        )
        return responses.random()
    }

    private fun getHappyResponse(): String {
        val responses = listOf(
            "정말? 나도 기뻐! 뭐가 그렇게 좋았어? 더 얘기해줘!",
            "우와! ${userName}이 행복하니까 하미도 행복해!",
            "좋은 일이 있었구나! 하미도 같이 축하! 짝짝짝!",
            "야호! 기쁜 날이네! 오늘 특별한 일 있었어?"
        )
        return responses.random()
    }

    private fun getAngryResponse(): String {
        val responses = listOf(
            "화가 났구나... 무슨 일이야? 하미한테 말해봐.",
            "으으, 화나는 일이 있었어? 심호흡 한번 같이 하자. 후우~~ 기분이 좀 나아졌어?",
            "알겠어. 화나도 괜찮아. 하미가 들어줄게. 천천히 말해봐."
        )
        return responses.random()
    }

    private fun getFoodResponse(): String {
        val responses = listOf(
            "배고파? 오늘 뭐 먹고 싶어? 하미는 치킨이 먹고 싶어!",
            "밥 먹었어? 안 먹었으면 빨리 먹어! 맛있는 거 먹으면 기분도 좋아져!",
            "하미는 떡볶이 좋아해! ${userName}은 뭐 좋아해?"
        )
        return responses.random()
    }

    private fun getSleepResponse(): String {
        val responses = listOf(
            "졸려? 그럼 푹 자! 내일 또 전화해. 잘자, $userName!",
            "잘 자~ 좋은 꿈 꿔! 하미가 꿈에서 만나자!",
            "이제 자야지? 오늘 수고했어. 내일 또 놀자!"
        )
        return responses.random()
    }

    private fun getEarlyResponse(): String {
        val responses = listOf(
            "오호, 그렇구나! 더 얘기해줘!",
            "재밌다! 그래서 그래서?",
            "우와, 진짜? 하미도 그런 거 좋아해!",
            "그래그래! 오늘 재밌는 일 있었어?",
            "음음, 하미가 잘 듣고 있어!"
        )
        return responses.random()
    }

    private fun getMidResponse(): String {
        val responses = listOf(
            "아 맞다, ${userName}은 오늘 뭐 먹었어? 하미는 아이스크림 먹고 싶어!",
            "그래그래~ 하미는 말이야, 오늘 하늘에 구름이 되게 예뻤어!",
            "하미가 수수께끼 낼까? 바나나가 웃으면? 바나나킥! 헤헤",
            "넌 진짜 재밌는 친구야! 하미는 네가 전화하면 제일 좋아!",
            "참참참, 하미가 노래 하나 알려줄까? 곰 세 마리가 한 집에 있어~"
        )
        return responses.random()
    }

    private fun getLateResponse(): String {
        val responses = listOf(
            "오늘 많이 얘기했다! 하미 진짜 즐거웠어.",
            "시간 참 빠르다~ ${userName}이랑 얘기하면 재밌어서 그런가봐!",
            "하미가 또 전화해도 되지? 넌 하미의 제일 좋은 친구야!",
            "피곤하면 쉬어도 돼! 하미는 언제든 여기 있으니까."
        )
        return responses.random()
    }

    private fun getWrappingResponse(): String {
        val responses = listOf(
            "오늘 정말 재밌었어! 다음에 또 전화하자!",
            "하미는 항상 여기 있어. 언제든 전화해!",
            "오래 얘기했네! 물 한 잔 마시고 쉬어~ 다음에 또 놀자!"
        )
        return responses.random()
    }

    private fun getFarewell(): String {
        val farewells = listOf(
            "잘 가! 또 전화해! 하미가 기다릴게!",
            "안녕~ $userName! 오늘도 수고했어! 내일 또 만나!",
            "바이바이! 하미는 ${userName}을 항상 응원해!"
        )
        return farewells.random()
    }

    /**
     * Matching is by substring, so "먹" also matches "먹었어" and "밥" matches any word containing it;
     * an empty keyword list gives false.
     */
    private fun containsAny(text: String, keywords: List<String>): Boolean {
        return keywords.any { text.contains(it) }
    }
}
