/*
 * Draws an incoming-call screen with a pulsing caller emoji, the caller's name and number, a
 * status badge, and reject and accept buttons. A coroutine counts down from 30 once per second and
 * then invokes the latest reject callback, so the call is rejected automatically unless the caller
 * removes this screen first. The pulse scale and the remaining seconds are Compose state, and each
 * change triggers recomposition. What accepting or rejecting actually does is left entirely to the
 * onAccept and onReject lambdas supplied by the caller.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kr.belreria.ansim.ui.theme.Gray400
import kr.belreria.ansim.ui.theme.Gray900
import kr.belreria.ansim.ui.theme.Green500
import kr.belreria.ansim.ui.theme.Red500

/**
 * 수신 전화 화면. 미등록 번호는 빨간 배너 경고.
 */
@Composable
fun IncomingCallScreen(
    callerName: String,
    callerPhone: String,
    callerEmoji: String = "👤",
    isWhitelisted: Boolean = false,
    onAccept: () -> Unit,
    onReject: () -> Unit,
) {
    // 펄스 애니메이션
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Scale runs from 1 to 1.15 over 800 ms and back again, so one full pulse takes 1.6 s.
    // Modifier.scale changes only how the emoji is drawn, not the space it takes in layout, so the
    // growing emoji does not push the text below it.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "pulseScale"
    )

    // 30초 자동 거절 카운트다운
    var secondsLeft by remember { mutableIntStateOf(30) }
    // The effect below starts only once, so it would otherwise keep the onReject captured at first
    // composition. This holder always gives it the lambda passed in the most recent recomposition.
    val currentOnReject by rememberUpdatedState(onReject)
    // Keyed on Unit, the effect is not restarted by recomposition or by new parameters. It is
    // cancelled when the screen leaves composition, which is the only thing that stops the
    // countdown; tapping a button does not.
    LaunchedEffect(Unit) {
        // The check comes before the wait and decrement, so secondsLeft goes 30, 29, … 0 and never
        // below zero. Because it is remembered, it survives recomposition but starts again at 30
        // if the screen re-enters composition.
        while (secondsLeft > 0) {
            delay(1000)
            secondsLeft--
        }
        // Reached after 30 one-second ticks, about 30 seconds. It uses the reject button's
        // current callback.
        currentOnReject()
    }

    // SpaceBetween keeps the countdown at the top, the buttons at the bottom and the caller block
    // between them, all inside 32 dp of padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Gray900)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // 카운트다운
        Text(
            text = "${secondsLeft}초",
            color = Gray400,
            fontSize = 14.sp
        )

        // Top arrangement stacks emoji, name, number and badge tightly; only the two spacers add
        // gaps.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // 발신자 이모지 (펄스)
            Text(
                text = callerEmoji,
                fontSize = 80.sp,
                modifier = Modifier.scale(scale)
            )

            Spacer(Modifier.height(16.dp))

            Text(
                text = callerName,
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Text(
                text = callerPhone,
                color = Gray400,
                fontSize = 18.sp
            )

            Spacer(Modifier.height(12.dp))

            // 상태 배지
            Surface(
                shape = RoundedCornerShape(20.dp),
                color = if (isWhitelisted) Green500 else Red500
            ) {
                // The same isWhitelisted flag picks both the badge colour and its label. True
                // gives green with the registered-contact label; false gives red with the
                // unregistered-number warning.
                Text(
                    text = if (isWhitelisted) "등록된 연락처" else "⚠️ 등록되지 않은 번호",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // 수신/거절 버튼
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // 거절 (빨간색, 왼쪽)
            FloatingActionButton(
                onClick = onReject,
                modifier = Modifier.size(72.dp),
                shape = CircleShape,
                containerColor = Red500
            ) {
                // The content description is what accessibility services announce for this
                // icon-only reject button.
                Icon(
                    Icons.Default.CallEnd,
                    contentDescription = "거절",
                    tint = Color.White,
                    modifier = Modifier.size(32.dp)
                )
            }

            // 수신 (초록색, 오른쪽)
            FloatingActionButton(
                onClick = onAccept,
                modifier = Modifier.size(72.dp),
                shape = CircleShape,
                containerColor = Green500
            ) {
                // Likewise, the content description labels the icon-only accept button for screen
                // readers.
                Icon(
                    Icons.Default.Call,
                    contentDescription = "수신",
                    tint = Color.White,
                    modifier = Modifier.size(32.dp)
                )
            }
        }
    }
}
