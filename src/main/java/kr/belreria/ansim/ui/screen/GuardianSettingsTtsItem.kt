/*
 * Shows the TTS on/off row of the guardian settings list, with a label, a gray hint and a switch.
 * Toggling the switch saves a copy of the current settings with only ttsEnabled changed, through
 * the view model.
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

@Composable
fun LazyItemScope.GuardianSettingsTtsItem(
    settingsState: State<Settings?>,
    viewModel: GuardianViewModel,
) {
    // While settings are still null, a default Settings() is shown, so a toggle then saves the
    // defaults plus the new flag.
    val s = settingsState.value ?: Settings()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the text take the leftover width, pushing the switch to the end.
        Column(modifier = Modifier.weight(1f)) {
            Text("음성 안내 (TTS)")
            Text("버튼/수신 시 음성으로 안내", color = Gray500, fontSize = 12.sp)
        }
        // The switch keeps no state of its own; its position follows settingsState, not the tap
        // itself.
        Switch(
            checked = s.ttsEnabled,
            onCheckedChange = { viewModel.updateSettings(s.copy(ttsEnabled = it)) },
        )
    }
}
