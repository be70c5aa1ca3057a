/*
 * Renders one settings row for a lazy list: a title with a small gray caption beside a switch
 * bound to the high-contrast flag. Flipping the switch sends the view model a copy of the current
 * settings with only that flag changed.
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
fun LazyItemScope.GuardianSettingsHighContrastItem(
    settingsState: State<Settings?>,
    viewModel: GuardianViewModel,
) {
    // While the settings state is still null, a default Settings() stands in, so a toggle before
    // settings arrive sends defaults with only highContrast changed.
    val s = settingsState.value ?: Settings()
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("고대비 모드")
            Text(
                "검정 배경 + 큰 글씨",
                color = Gray500,
                fontSize = 12.sp,
            )
        }
        Switch(
            checked = s.highContrast,
            onCheckedChange = { viewModel.updateSettings(s.copy(highContrast = it)) },
        )
    }
}
