/*
 * Runs a simulated voice call with an AI companion. It creates one AiFriendService, starts the
 * conversation once the service reports it is initialized, and then shows an opening greeting. The
 * user answers only through four quick-reply buttons: each tap appends the user's line, asks the
 * service for a reply in a coroutine and appends that reply. A single isAiSpeaking flag gates
 * input so that only one request is outstanding, and the message count drives both auto-scroll and
 * which reply set is offered. The end button ends the conversation, shuts the service down and
 * calls onEnd, while a disposal effect also shuts it down when the screen leaves composition.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kr.belreria.ansim.service.AiFriendService
import kr.belreria.ansim.ui.theme.Red500

@Composable
fun AiFriendCallScreen(onEnd: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one service for as long as this screen stays in composition, so a
    // recomposition, such as the one on every timer tick, does not create a new instance.
    val aiFriend = remember { AiFriendService(context) }
    // Each append replaces the list with a new one rather than mutating it, which lets Compose see
    // the change and re-run the size-keyed code below.
    var messages by remember { mutableStateOf(listOf<ChatMessage>()) }
    var seconds by remember { mutableIntStateOf(0) }
    // Starting as true keeps the reply buttons disabled until the greeting has been added inside
    // the initialize callback.
    var isAiSpeaking by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Initialize the service, then start the conversation once it is ready
    LaunchedEffect(Unit) {
        // startConversation and the greeting run only from this callback, so nothing is started or
        // shown before initialization completes. If the callback never runs, the buttons stay
        // disabled.
        aiFriend.initialize {
            aiFriend.startConversation()

            // Show greeting message
            messages = messages + ChatMessage("안녕! 나는 하미야. 오늘 하루 어땠어?", isAi = true)
            isAiSpeaking = false
        }
    }

    // Leaving the screen any way, back included, releases the voice
    DisposableEffect(Unit) { onDispose { aiFriend.shutdown() } }

    // Timer
    LaunchedEffect(Unit) {
        // The loop has no exit of its own and stops only when the effect is cancelled as the
        // screen leaves composition. seconds therefore counts roughly the whole seconds since the
        // screen appeared.
        while (true) {
            delay(1000)
            seconds += 1
        }
    }

    // Auto-scroll
    LaunchedEffect(messages.size) {
        // The guard avoids index -1 on an empty list. Keying the effect on size scrolls once for
        // each new message.
        if (messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.size - 1)
        }
    }

    fun sendReply(userText: String) {
        // Taps while a reply is pending are dropped. The flag is set before launching, so a second
        // quick tap is rejected even before the button redraws as disabled.
        if (isAiSpeaking) return
        isAiSpeaking = true
        messages = messages + ChatMessage(userText, isAi = false)

        // The coroutine belongs to the composition's scope, so leaving the screen cancels a
        // pending reply and nothing is appended afterwards.
        scope.launch {
            val aiResponse = aiFriend.respondToUserAsync(userText)
            messages = messages + ChatMessage(aiResponse, isAi = true)
            isAiSpeaking = false
        }
    }

    // Every exchange adds two messages, so the set follows the conversation's progress. The
    // greeting alone is size 1 and gets the first set, and after one exchange size 3 gets the
    // second. Sizes 7 to 10 get the third, and 11 onward the fourth.
    val quickReplies = remember(messages.size) {
        when {
            messages.size <= 2 -> listOf("좋았어! 😊", "보통이야 😐", "좀 힘들었어 😟", "배고파 🍚")
            messages.size <= 6 -> listOf("응 맞아! 😄", "그래그래~ 👍", "재밌다! 🎉", "모르겠어 🤔")
            messages.size <= 10 -> listOf("하미 고마워 💕", "더 얘기하자! 🗣️", "노래 해줘 🎵", "수수께끼! 🧩")
            else -> listOf("하미 최고! ⭐", "또 전화할게! 📞", "잘 자! 🌙", "안녕~ 👋")
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1E1B4B))
    ) {
        // Header
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("🤖", fontSize = 48.sp)
            Text("AI 친구 하미", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // For example, 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown as 02:05.
            Text(
                "%02d:%02d".format(seconds / 60, seconds % 60),
                color = Color(0xFF8B5CF6),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // Chat messages (scrollable)
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are identified by position, which holds up here because messages are only ever
            // appended.
            items(messages) { msg ->
                ChatBubble(msg)
            }
        }

        // Bottom area: quick replies + end call
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF312E81))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Quick reply buttons (2x2 grid)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // take(2) and drop(2) split the four replies into two rows of two. weight(1f)
                // gives each button in a row equal width.
                quickReplies.take(2).forEach { reply ->
                    Button(
                        onClick = { sendReply(reply) },
                        modifier = Modifier
                            .weight(1f)
                            .height(56.dp),
                        enabled = !isAiSpeaking,
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6D28D9)),
                    ) {
                        Text(reply, fontSize = 16.sp, textAlign = TextAlign.Center)
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // These buttons work like the first row's, sharing the isAiSpeaking gate and
                // sendReply.
                quickReplies.drop(2).forEach { reply ->
                    Button(
                        onClick = { sendReply(reply) },
                        modifier = Modifier
                            .weight(1f)
                            .height(56.dp),
                        enabled = !isAiSpeaking,
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6D28D9)),
                    ) {
                        Text(reply, fontSize = 16.sp, textAlign = TextAlign.Center)
                    }
                }
            }

            // End call
            FloatingActionButton(
                onClick = {
                    aiFriend.endConversation()
                    aiFriend.shutdown()
                    onEnd()
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(64.dp),
                shape = CircleShape,
                containerColor = Red500,
            ) { endCallIcon() }
        }
    }
}

/**
 * Draws the hang-up glyph for the end-call button, with a content description for accessibility
 * services.
 */
@Composable
private fun endCallIcon() {
    Icon(Icons.Default.CallEnd, contentDescription = "통화 종료", tint = Color.White, modifier = Modifier.size(32.dp))
}

/**
 * Renders one message as a bubble, aligned to the start edge for the AI and to the end edge for
 * the user, and at most 280 dp wide.
 */
@Composable
private fun ChatBubble(message: ChatMessage) {
    val isAi = message.isAi
    val bgColor = if (isAi) Color(0xFF6D28D9) else Color(0xFF4338CA)
    val alignment = if (isAi) Alignment.Start else Alignment.End

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (isAi) Alignment.CenterStart else Alignment.CenterEnd,
    ) {
        // The small 4 dp corner sits on the bottom edge nearest the speaker, which gives the
        // bubble a tail toward its side.
        Surface(
            modifier = Modifier.widthIn(max = 280.dp),
            shape = RoundedCornerShape(
                topStart = 16.dp, topEnd = 16.dp,
                bottomEnd = if (isAi) 16.dp else 4.dp,
                bottomStart = if (isAi) 4.dp else 16.dp,
            ),
            color = bgColor,
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Only AI messages get the robot prefix. User messages show the text alone.
                if (isAi) {
                    Text("🤖 ", fontSize = 16.sp)
                }
                Text(
                    message.text,
                    color = Color.White,
                    fontSize = 16.sp,
                    lineHeight = 22.sp,
                )
            }
        }
    }
}
