/*
 * Renders a settings row with two text lines and a switch bound to the easyMode flag of the
 * current Settings. The row reads the shared state on each recomposition, and a toggle sends a
 * copy of the Settings with only easyMode changed to the view model.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.foundation.layout.Arrangement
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

class GuardianSettingsEasyModeItem(
    private val settingsState: State<Settings?>,
    private val viewModel: GuardianViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // While the state is still null a default Settings is shown, so toggling then saves those
        // defaults plus the new flag.
        val s = settingsState.value ?: Settings()
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the text all leftover width, which pushes the switch to the row's
            // end.
            Column(modifier = Modifier.weight(1f)) {
                Text("쉬운 모드 (큰 버튼)")
                Text("즐겨찾기만 큰 버튼으로 표시", color = Gray500, fontSize = 12.sp)
            }
            Switch(checked = s.easyMode, onCheckedChange = { viewModel.updateSettings(s.copy(easyMode = it)) })
        }
    }
}
