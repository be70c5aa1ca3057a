/*
 * Shows a four-digit PIN keypad that either sets a new PIN, which must be typed twice, or checks a
 * PIN with the caller's verifyPin. All progress lives in remembered Compose state inside
 * PinScreen. Key presses append to pin or confirmPin, the dot row follows whichever one is being
 * typed, and the fourth digit triggers the comparison. In verify mode, three wrong PINs set
 * isLocked, which disables the keys and starts a LaunchedEffect countdown that later clears the
 * lock, the count and the message. PinKeyButton only draws each circular key and forwards its
 * click.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kr.belreria.ansim.ui.theme.Blue600
import kr.belreria.ansim.ui.theme.Gray400
import kr.belreria.ansim.ui.theme.Gray600
import kr.belreria.ansim.ui.theme.Gray900
import kr.belreria.ansim.ui.theme.Red500

@Composable
fun PinScreen(isSetup: Boolean, onPinVerified: () -> Unit, onPinSet: (String) -> Unit = {}, verifyPin: (String) -> Boolean = { false }, onBack: () -> Unit) {
    var pin by remember { mutableStateOf("") }
    // Holds the second entry in setup mode; it is used only while isConfirming is true.
    var confirmPin by remember { mutableStateOf("") }
    var isConfirming by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }
    // Counts wrong verify attempts since the last lockout and is reset to 0 when the countdown
    // finishes.
    var failCount by remember { mutableIntStateOf(0) }
    var isLocked by remember { mutableStateOf(false) }
    var lockSeconds by remember { mutableIntStateOf(0) }

    // Counts down the 30-second lockout, then clears the failure state
    LaunchedEffect(isLocked) {
        // Keyed on isLocked, so setting it to false at the end reruns the effect, which then does
        // nothing. The display steps 30, 29, …, 0 at one-second delays before unlocking.
        if (isLocked) { lockSeconds = 30; while (lockSeconds > 0) { delay(1000); lockSeconds-- }; isLocked = false; failCount = 0; errorMessage = "" }
    }

    Column(Modifier.fillMaxSize().background(Gray900).padding(32.dp), verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.CenterHorizontally) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(32.dp))
            Icon(Icons.Default.Lock, "잠금", Modifier.size(48.dp), tint = Blue600)
            Spacer(Modifier.height(16.dp))
            // Setup prompts are checked first; in practice isLocked is only ever set on the verify
            // path.
            Text(
                when { isSetup && !isConfirming -> "보호자 PIN을 설정하세요"; isSetup && isConfirming -> "PIN을 다시 입력하세요"; isLocked -> "잠시 기다려주세요"; else -> "보호자 PIN을 입력하세요" },
                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
            )
            if (isLocked) { Spacer(Modifier.height(8.dp)); Text("${lockSeconds}초 후 다시 시도해주세요", color = Red500, fontSize = 16.sp) }
        }

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                repeat(4) { i ->
                    val currentPin = if (isSetup && isConfirming) confirmPin else pin
                    Box(Modifier.size(20.dp).background(if (i < currentPin.length) Blue600 else Gray600, CircleShape))
                }
            }
            if (errorMessage.isNotEmpty()) { Spacer(Modifier.height(12.dp)); Text(errorMessage, color = Red500, fontSize = 14.sp) }
        }

        Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            listOf(listOf("1","2","3"), listOf("4","5","6"), listOf("7","8","9"), listOf("←","0","✓")).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                    row.forEach { key ->
                        val onClick = remember(key, isSetup, onBack, onPinSet, onPinVerified, verifyPin) {
                            {
                                // Presses are ignored while locked, on top of the buttons being
                                // disabled below.
                                if (!isLocked) {
                                    // Any press clears the previous error before it is handled.
                                    errorMessage = ""
                                    when {
                                        key == "←" -> {
                                            // Deletes from whichever entry is active; dropLast on
                                            // an empty string leaves it empty.
                                            if (isSetup && isConfirming) confirmPin = confirmPin.dropLast(1) else pin = pin.dropLast(1)
                                        }

                                        key == "✓" -> onBack()
                                        isSetup -> {
                                            if (!isConfirming) {
                                                // On the fourth digit the screen switches to
                                                // confirmation, so the next digit goes to
                                                // confirmPin.
                                                if (pin.length < 4) { pin += key; if (pin.length == 4) isConfirming = true }
                                            } else {
                                                if (confirmPin.length < 4) {
                                                    confirmPin += key
                                                    if (confirmPin.length == 4) {
                                                        // On a mismatch both entries are wiped and
                                                        // isConfirming is reset, so setup restarts from the
                                                        // first entry.
                                                        if (confirmPin == pin) { onPinSet(pin); onPinVerified() }
                                                        else { errorMessage = "PIN이 일치하지 않습니다"; confirmPin = ""; isConfirming = false; pin = "" }
                                                    }
                                                }
                                            }
                                        }

                                        else -> {
                                            // The length guard ignores any digit beyond the
                                            // fourth.
                                            if (pin.length < 4) {
                                                pin += key
                                                if (pin.length == 4) {
                                                    // With the default verifyPin every attempt fails.
                                                    // Example: the second wrong PIN makes failCount 2
                                                    // and shows "(2/3)", while the third sets isLocked
                                                    // and starts the countdown. The pin is cleared after
                                                    // every failure.
                                                    if (verifyPin(pin)) { onPinVerified() }
                                                    else { failCount++; if (failCount >= 3) { isLocked = true; errorMessage = "3회 실패 — 30초 대기" } else { errorMessage = "PIN이 틀렸습니다 (${failCount}/3)" }; pin = "" }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Every key, including backspace, is disabled during the lockout.
                        PinKeyButton(key = key, enabled = !isLocked, onClick = onClick)
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // Cancel calls onBack directly and is not blocked by the lockout.
            TextButton(onBack, content = { Text("취소", color = Gray600, fontSize = 14.sp) })
        }
    }
}

@Composable
private fun PinKeyButton(key: String, enabled: Boolean = true, onClick: () -> Unit) {
    // The backspace and check keys use grey, smaller text, while digits are white at 28 sp;
    // disabled keys of both kinds turn Gray600.
    val isSpecial = key == "←" || key == "✓"
    TextButton(
        onClick = onClick,
        modifier = Modifier.size(72.dp),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.textButtonColors(
            contentColor = if (isSpecial) Gray400 else Color.White,
            disabledContentColor = Gray600
        )
    ) {
        Text(key, fontSize = if (isSpecial) 20.sp else 28.sp, fontWeight = FontWeight.Medium)
    }
}
