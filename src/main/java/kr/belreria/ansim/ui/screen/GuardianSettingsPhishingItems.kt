/*
 * Builds two toggle rows for a guardian settings list. Each reads the current Settings from a
 * State, shows a title, a gray caption and a Switch. Toggling copies that Settings with one flag
 * changed and hands the whole copy to GuardianViewModel.updateSettings. The switch moves only
 * after settingsState emits the new value.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import kr.belreria.ansim.data.entity.Settings
import kr.belreria.ansim.ui.theme.Gray500
import kr.belreria.ansim.viewmodel.GuardianViewModel

@Composable
fun LazyItemScope.GuardianSettingsAutoBlockPhishingItem(
    settingsState: State<Settings?>,
    viewModel: GuardianViewModel
) {
    // While the state is still null, a default Settings is shown, and a toggle saves those
    // defaults with one flag changed.
    val settings = settingsState.value ?: Settings()
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the text fill the spare width, pushing the Switch to the row's right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text("피싱번호 자동 차단")
            Text("신고된 피싱번호 DB로 자동 차단", color = Gray500, fontSize = 12.sp)
        }
        Switch(
            checked = settings.autoBlockPhishingDb,
            onCheckedChange = { viewModel.updateSettings(settings.copy(autoBlockPhishingDb = it)) }
        )
    }
}

// 보호자 설정 탭 — "피싱 감지 시 자동 종료" 단일 토글 한 줄.
class GuardianSettingsAutoEndOnPhishingItem(private val settingsState: State<Settings?>, private val viewModel: GuardianViewModel) {

    @Composable
    operator fun LazyItemScope.invoke() {
        val s = settingsState.value ?: Settings()
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("피싱 감지 시 자동 종료")
                Text("위험 판정 시 통화 자동 끊기", color = Gray500, fontSize = 12.sp)
            }
            Switch(s.autoEndOnPhishing, onCheckedChange = { viewModel.updateSettings(s.copy(autoEndOnPhishing = it)) })
        }
    }
}
