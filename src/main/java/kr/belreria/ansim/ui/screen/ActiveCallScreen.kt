/*
 * Draws the in-call screen. The top shows the contact's emoji, name and number with a running
 * mm:ss timer, the middle can show a coloured voice-phishing warning card, and the bottom holds a
 * row of call controls above a large hang-up button. A coroutine starts once when the screen
 * enters composition and adds one to a seconds counter every second. That counter feeds both the
 * timer text and the duration passed to onCallEnd. The mute and speaker flags, warning visibility
 * and the current AnalysisResult are remembered Compose state local to this composable, drawn
 * through CallControlButton and formatCallTime.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.VolumeDown
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kr.belreria.ansim.analyzer.AnalysisResult
import kr.belreria.ansim.ui.theme.Amber500
import kr.belreria.ansim.ui.theme.Gray400
import kr.belreria.ansim.ui.theme.Gray900
import kr.belreria.ansim.ui.theme.Green500
import kr.belreria.ansim.ui.theme.Red500
import kr.belreria.ansim.ui.theme.Red600

@Composable
fun ActiveCallScreen(
    contactName: String,
    contactPhone: String,
    contactEmoji: String = "👤",
    onHangup: () -> Unit,
    onCallEnd: (durationSeconds: Int) -> Unit
) {
    // State is held with remember, so it survives recomposition but starts again from zero if this
    // composable leaves composition; seconds counts whole elapsed seconds since the screen was
    // first composed.
    var seconds by remember { mutableIntStateOf(0) }
    var isMuted by remember { mutableStateOf(false) }
    var isSpeaker by remember { mutableStateOf(false) }
    // The warning card needs both currentAnalysis to be non-null and showWarning to be true;
    // either one alone draws nothing.
    var currentAnalysis by remember { mutableStateOf<AnalysisResult?>(null) }
    var showWarning by remember { mutableStateOf(false) }

    // 타이머
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect starts once and loops until Compose cancels it when the screen
        // leaves composition, which interrupts delay; the first tick lands one second after
        // display, so the timer reads 00:00 for that first second.
        while (true) {
            delay(1000)
            seconds++
        }
    }

    // SpaceBetween pins the header to the top and the controls to the bottom, and when the warning
    // card is present it sits in the gap between them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Gray900)
            .padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 상단: 상태 + 경과시간
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(24.dp))
            Text(contactEmoji, fontSize = 64.sp)
            Spacer(Modifier.height(12.dp))
            Text(
                text = contactName,
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = contactPhone,
                color = Gray400,
                fontSize = 16.sp,
            )
            Spacer(Modifier.height(8.dp))
            // Recomposes each time seconds changes, so 125 elapsed seconds shows as 02:05.
            Text(
                text = formatCallTime(seconds),
                color = Green500,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // 보이스피싱 경고 (통화 중 동적으로 삽입)
        if (showWarning && currentAnalysis != null) {
            // currentAnalysis is a delegated property, so Kotlin cannot smart-cast it after the
            // null check; reading it once into a local keeps the colour, title and text of the
            // card on one value.
            val analysis = currentAnalysis!!
            // Only the exact strings "critical" and "high" get the red shades; any other
            // riskLevel, including an unexpected one, falls back to amber.
            val warnColor = when (analysis.riskLevel) {
                "critical" -> Red600
                "high" -> Red500
                else -> Amber500
            }

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = warnColor,
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only "critical" gets the 감지! wording; "high" and every other level show 의심!.
                    Text(
                        text = "⚠️ 보이스피싱 ${if (analysis.riskLevel == "critical") "감지!" else "의심!"}",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = analysis.recommendation,
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 14.sp,
                    )
                }
            }
        }

        // 하단: 통화 컨트롤 버튼들
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Each toggle flips its own remembered flag, and that flag picks the icon, the
                // label and, through isActive, the brighter circle behind the icon.
                CallControlButton(
                    icon = if (isMuted) Icons.Filled.MicOff else Icons.Filled.Mic,
                    label = if (isMuted) "음소거 해제" else "음소거",
                    isActive = isMuted,
                    onClick = { isMuted = !isMuted },
                )
                CallControlButton(
                    icon = if (isSpeaker) Icons.Filled.VolumeUp else Icons.Filled.VolumeDown,
                    label = if (isSpeaker) "스피커 끄기" else "스피커",
                    isActive = isSpeaker,
                    onClick = { isSpeaker = !isSpeaker },
                )
                CallControlButton(
                    icon = Icons.Filled.Dialpad,
                    label = "키패드",
                    onClick = { /* keypad */ },
                )
            }

            // The hang-up button below reads seconds at tap time and passes it to onCallEnd before
            // calling onHangup, so the duration is delivered first.
            Spacer(Modifier.height(32.dp))

            // 통화 종료 버튼 (크고 빨간)
            FloatingActionButton(
                onClick = {
                    onCallEnd(seconds)
                    onHangup()
                },
                modifier = Modifier.size(72.dp),
                shape = CircleShape,
                containerColor = Red500,
            ) {
                Icon(
                    Icons.Filled.CallEnd,
                    contentDescription = "통화 종료",
                    modifier = Modifier.size(32.dp),
                    tint = Color.White,
                )
            }
        }
    }
}

// ── 통화 컨트롤 버튼 ───────────────────────────────────
@Composable
private fun CallControlButton(
    icon: ImageVector,
    label: String,
    isActive: Boolean = false,
    onClick: () -> Unit,
) {
    // The label is used twice: as the icon's contentDescription for accessibility and as the small
    // caption under the circle.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // isActive only changes the alpha of the circle's white fill, 0.3 when on versus 0.1 when
        // off; the 56 dp circle is the tap target.
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .size(56.dp)
                .background(
                    color = Color.White.copy(alpha = if (isActive) 0.3f else 0.1f),
                    shape = CircleShape,
                ),
        ) {
            Icon(
                icon,
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = label,
            color = Gray400,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
        )
    }
}

// ── 통화 시간 포맷 ───────────────────────────────────
private fun formatCallTime(seconds: Int): String {
    // Minutes are not rolled into hours: 3725 seconds gives m = 62 and s = 5, shown as 62:05, and
    // from 6000 seconds on the minutes take three digits, as in 100:00.
    val m = seconds / 60
    val s = seconds % 60
    // %02d pads each part with a leading zero to at least two digits, so 65 seconds becomes 01:05.
    return "%02d:%02d".format(m, s)
}
