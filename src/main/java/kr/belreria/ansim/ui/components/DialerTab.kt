/*
 * Draws the keypad tab from the view model's dialerNumber flow. Digit keys and backspace send
 * edits to the view model, which holds the number, and the call button passes the current number
 * to onCall. The composable keeps no state of its own, so the display always matches the flow.
 */
package kr.belreria.ansim.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belreria.ansim.ui.theme.Gray500
import kr.belreria.ansim.ui.theme.Green500
import kr.belreria.ansim.viewmodel.PhoneViewModel

/**
 * 키패드 탭: 입력한 번호, 숫자 키, 지우기, 전화 걸기.
 */
@Composable
fun DialerTab(viewModel: PhoneViewModel, onCall: (String) -> Unit) {
    // Each change to dialerNumber recomposes the tab, so the display and the call button read the
    // same value.
    val number by viewModel.dialerNumber.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // An empty number shows a gray prompt instead of blank space; the prompt never reaches
        // onCall, because the button checks the real number.
        Text(number.ifEmpty { "번호를 입력하세요" }, fontSize = 30.sp, fontWeight = FontWeight.Bold, color = if (number.isEmpty()) Gray500 else Color.Unspecified)
        // Four rows of three in keypad order; * and # are appended as ordinary characters.
        listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("*", "0", "#")).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                row.forEach { digit ->
                    TextButton(onClick = { viewModel.appendDigit(digit) }, modifier = Modifier.size(72.dp), shape = CircleShape) {
                        Text(digit, fontSize = 28.sp)
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
            // An empty number makes the press do nothing; any non-empty string, even "*#", is
            // passed on unchanged.
            FloatingActionButton(
                onClick = { if (number.isNotEmpty()) onCall(number) },
                shape = CircleShape,
                containerColor = Green500,
            ) {
                Icon(Icons.Default.Call, contentDescription = "전화 걸기", tint = Color.White)
            }
            // Deleting is left to the view model, including what happens when the number is
            // already empty.
            IconButton(onClick = { viewModel.deleteDigit() }) {
                Icon(Icons.AutoMirrored.Filled.Backspace, contentDescription = "지우기")
            }
        }
    }
}
