/*
 * Renders the easy-mode home screen as a single column: a status row showing the protection mode,
 * one large call button per emergency contact, an AI friend button and two fixed emergency-number
 * buttons at the bottom. Its state comes from three flows on PhoneViewModel, and the screen
 * recomposes whenever any of them emits. Every call button optionally speaks an announcement
 * through TtsService and then hands off to a caller-supplied callback, so dialing itself happens
 * outside this screen. BigCallButton gives the contact buttons and the AI button the same large
 * layout.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belreria.ansim.service.TtsService
import kr.belreria.ansim.ui.theme.Amber500
import kr.belreria.ansim.ui.theme.Blue600
import kr.belreria.ansim.ui.theme.Blue700
import kr.belreria.ansim.ui.theme.Green500
import kr.belreria.ansim.ui.theme.Red500
import kr.belreria.ansim.viewmodel.PhoneViewModel

/**
 * 심플 모드 — 큰 버튼 UI
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EasyModeScreen(
    viewModel: PhoneViewModel,
    onCall: (String) -> Unit,
    onAiFriendCall: () -> Unit,
    onNavigateToGuardian: () -> Unit,
) {
    // Settings and pairing are nullable. Every read below uses a safe call, so the screen still
    // renders before either value arrives.
    val emergencyContacts by viewModel.emergencyContacts.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val pairing by viewModel.pairing.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // 상단 상태바
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Any value other than the two known mode strings, including null settings, falls
            // through to the green watch mode. For example, "ansim-plus" gives Red500 with the
            // shield label.
            val modeColor = when (settings?.protectionMode) {
                "ansim-plus" -> Red500
                "ansim" -> Amber500
                else -> Green500
            }
            val modeLabel = when (settings?.protectionMode) {
                "ansim-plus" -> "🛡️ 안심+"
                "ansim" -> "🛡️ 안심"
                else -> "👀 지켜보기"
            }
            // The badge background is the mode color at 10% alpha, and the text uses the same
            // color at full strength, so both always match the chosen mode.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = modeColor.copy(alpha = 0.1f),
            ) {
                Text(
                    text = modeLabel,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = modeColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // This weighted spacer takes up the leftover width, pushing the link icon and the 40dp
            // box to the right edge.
            Spacer(modifier = Modifier.weight(1f))

            // The comparison with true treats null pairing and a null or false flag alike, so the
            // icon shows only when pairing is confirmed. The box that follows has no content and
            // an empty onClick, so only a long press on it reaches the guardian screen.
            if (pairing?.paired == true) {
                Text(
                    text = "🔗",
                    fontSize = 16.sp,
                )
            }

            // 길게 누르면 보호자 화면으로 이동
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .combinedClickable(
                        onClick = {},
                        onLongClick = { onNavigateToGuardian() },
                    ),
            )
        }

        // 긴급 연락처 버튼들
        emergencyContacts.forEach { contact ->
            BigCallButton(
                emoji = contact.photo,
                name = contact.name,
                subtitle = null,
                color = Blue600,
                onClick = {
                    if (settings?.ttsEnabled == true) {
                        // The announcement is spoken only when ttsEnabled is exactly true, and it
                        // starts before onCall, so the contact's name is announced as the call is
                        // placed. Null settings mean no speech.
                        TtsService.speakCallAction(contact.name)
                    }
                    onCall(contact.phone)
                },
            )
        }

        // AI 친구 하미
        BigCallButton(
            emoji = "🤖",
            name = "AI 친구 하미",
            subtitle = "심심할 때 전화해요!",
            color = Color(0xFF8B5CF6),
            onClick = {
                if (settings?.ttsEnabled == true) {
                    // The AI button follows the same rule: optional speech first, then
                    // onAiFriendCall, which receives no number.
                    TtsService.speak("하미에게 전화합니다", true)
                }
                onAiFriendCall()
            },
        )

        // Inside the column, this weighted spacer takes the remaining height, keeping the
        // emergency row at the bottom however many contacts appear above it.
        Spacer(modifier = Modifier.weight(1f))

        // 비상 번호
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both emergency buttons have weight 1f in the row, so each gets half the width at a
            // fixed 80dp height.
            Button(
                onClick = {
                    if (settings?.ttsEnabled == true) {
                        TtsService.speak("일일구에 긴급 전화합니다", true)
                    }
                    onCall("119")
                },
                modifier = Modifier
                    .weight(1f)
                    .height(80.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Red500),
            ) {
                // Button content is laid out in a row, so the emoji and label appear side by side.
                Text("🚨", fontSize = 28.sp)
                Spacer(Modifier.height(4.dp))
                Text("119 긴급", fontSize = 14.sp,
                    color = Color.White, fontWeight = FontWeight.Bold)
            }

            // This button mirrors the 119 button but dials 112 with the darker blue.
            Button(
                onClick = {
                    if (settings?.ttsEnabled == true) {
                        TtsService.speak("일일이에 경찰 전화합니다", true)
                    }
                    onCall("112")
                },
                modifier = Modifier
                    .weight(1f)
                    .height(80.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Blue700),
            ) {
                Text("🚓", fontSize = 28.sp)
                Spacer(Modifier.height(4.dp))
                Text("112 경찰", fontSize = 14.sp,
                    color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Shared full-width call button: an emoji on the left and a bold name, with an optional subtitle
 * stacked beneath the name. The caller supplies the color and click action.
 */
@Composable
private fun BigCallButton(
    emoji: String,
    name: String,
    subtitle: String? = null,
    color: Color,
    onClick: () -> Unit,
) {
    // Its 88dp height is taller than the 80dp emergency buttons below.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(88.dp),
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(emoji, fontSize = 40.sp)
            Column {
                Text(
                    name,
                    fontSize = 24.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
                // With a null subtitle the second line is left out. The contact buttons always
                // pass null, so only the AI button shows one.
                if (subtitle != null) {
                    Text(
                        subtitle,
                        fontSize = 14.sp,
                        color = Color.White.copy(alpha = 0.8f),
                    )
                }
            }
        }
    }
}
