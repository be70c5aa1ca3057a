/*
 * Shows a full-width red warning strip while the shared online flag from OfflineManager reads
 * false, and animates it in and out as that flag changes.
 */
package kr.belreria.ansim.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belreria.ansim.service.OfflineManager
import kr.belreria.ansim.ui.theme.Red500

// 오프라인 상태 배너
@Composable
fun OfflineBanner() {
    // collectAsState without an initial value needs a StateFlow, so the banner starts from its
    // current value and recomposes on each change.
    val isOnline by OfflineManager.isOnline.collectAsState()
    // The flag is negated, so the strip appears only while offline, with default enter and exit
    // animations.
    AnimatedVisibility(
        visible = !isOnline,
        content = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Red500)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // The fixed notice says there is no connection and asks users to phone support in
                // emergencies.
                Text(
                    text = "인터넷 연결이 없습니다. 응급 시 고객센터로 전화해 주세요.",
                    fontSize = 12.sp,
                    color = Color.White
                )
            }
        }
    )
}
