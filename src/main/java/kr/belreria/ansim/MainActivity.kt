/*
 * Hosts the whole launcher UI in one Compose tree. AnsimApp keeps the current screen as a saveable
 * string and switches between the phone or easy-mode screen, pairing, the AI friend call, the
 * guardian PIN and the guardian screen. Outgoing calls take two steps. onCall remembers the number
 * and asks PhoneViewModel to check it. When callCheckResult turns non-null, the effect either
 * places the call or shows the reason, then clears the result so the same answer is not acted on
 * twice.
 */
package kr.belreria.ansim

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telecom.TelecomManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import kr.belreria.ansim.ui.components.OfflineBanner
import kr.belreria.ansim.ui.screen.AiFriendCallScreen
import kr.belreria.ansim.ui.screen.EasyModeScreen
import kr.belreria.ansim.ui.screen.GuardianScreen
import kr.belreria.ansim.ui.screen.PairingScreen
import kr.belreria.ansim.ui.screen.PhoneScreen
import kr.belreria.ansim.ui.screen.PinScreen
import kr.belreria.ansim.ui.theme.AnsimTheme
import kr.belreria.ansim.viewmodel.PhoneViewModel

/**
 * 런처 화면: 전화(또는 쉬운 모드), 페어링, AI 친구, 보호자 PIN과 보호자 화면 사이를 오갑니다.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied once here; all navigation happens inside AnsimApp rather than
        // through separate activities.
        setContent { AnsimTheme { AnsimApp() } }
    }
}

@Composable
private fun AnsimApp(viewModel: PhoneViewModel = viewModel()) {
    val context = LocalContext.current
    val settings by viewModel.settings.collectAsState()
    val callCheck by viewModel.callCheckResult.collectAsState()
    // rememberSaveable keeps the screen across configuration changes; the initial "phone" and any
    // value not listed fall to the else branch of the when.
    var screen by rememberSaveable { mutableStateOf("phone") }
    // Plain remember, so after the activity is recreated this starts empty; onCall must set it
    // before checkAndCall because the effect reads it when the result arrives.
    var dialled by remember { mutableStateOf("") }

    // 발신 전 검사: 허용되면 전화를 걸고, 아니면 사유를 보여줍니다.
    LaunchedEffect(callCheck) {
        // Null means no pending check, which is also the state right after clearCallCheck, so the
        // rerun that clearing triggers does nothing.
        val result = callCheck ?: return@LaunchedEffect
        if (result.allowed) placeCall(context, dialled) else Toast.makeText(context, result.reason, Toast.LENGTH_LONG).show()
        viewModel.clearCallCheck()
    }
    val onCall: (String) -> Unit = { phone -> dialled = phone; viewModel.checkAndCall(phone) }
    // With the PIN option on, the guardian screen is reached only through the PIN screen.
    val toGuardian = { screen = if (settings.guardianPinEnabled) "pin" else "guardian" }

    // Back returns to the phone screen from any other screen; on the phone screen the handler is
    // off and Back goes to the system.
    BackHandler(enabled = screen != "phone") { screen = "phone" }
    Column(Modifier.fillMaxSize()) {
        // The banner sits above the weighted box, so each screen gets the remaining height.
        OfflineBanner()
        Box(Modifier.weight(1f)) {
            when (screen) {
                "pairing" -> PairingScreen(viewModel, onBack = { screen = "phone" }, onPaired = {})
                "aiFriend" -> AiFriendCallScreen(onEnd = { screen = "phone" })
                // 저장된 PIN이 없으면 새로 정하고(두 번 입력), 있으면 그 PIN으로 확인합니다.
                "pin" -> PinScreen(
                    isSetup = settings.guardianPin.isEmpty(),
                    onPinVerified = { screen = "guardian" },
                    onPinSet = { pin -> viewModel.updateSettings(settings.copy(guardianPin = pin)) },
                    verifyPin = { pin -> pin == settings.guardianPin },
                    onBack = { screen = "phone" }
                )
                "guardian" -> GuardianScreen(onBack = { screen = "phone" })
                else -> if (settings.easyMode) {
                    // Easy mode is given no pairing action, so pairing is reachable only from the
                    // normal phone screen.
                    EasyModeScreen(viewModel, onCall, onAiFriendCall = { screen = "aiFriend" }, onNavigateToGuardian = toGuardian)
                } else {
                    PhoneScreen(
                        viewModel,
                        onNavigateToGuardian = toGuardian,
                        onCall = onCall,
                        onAiFriendCall = { screen = "aiFriend" },
                        onPairing = { screen = "pairing" }
                    )
                }
            }
        }
    }
}

/** 통화 권한이 있으면 시스템에 발신을 맡기고, 없으면 권한을 요청합니다. */
private fun placeCall(context: Context, phone: String) {
    // Without CALL_PHONE, this attempt dials nothing and only the runtime permission request is
    // made, with request code 0.
    if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
        // Uri.fromParts encodes the number, so keypad characters such as * or # stay part of it
        // instead of being read as URI syntax; a missing TelecomManager means nothing happens.
        context.getSystemService(TelecomManager::class.java)?.placeCall(Uri.fromParts("tel", phone, null), null)
    } else {
        (context as? ComponentActivity)?.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 0)
    }
}
