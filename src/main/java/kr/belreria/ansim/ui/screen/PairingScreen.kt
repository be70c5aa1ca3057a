/*
 * Renders the guardian-pairing screen from the pairing state the view model exposes as a flow.
 * When that state is marked paired, the guardian's name and phone are shown with a disconnect
 * button that calls the view model's unpair. Otherwise a form collects a name and phone, passes
 * them to manualPair and then fires the navigation callback. The form's text lives only in local
 * remembered state until submission.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belreria.ansim.data.entity.Pairing
import kr.belreria.ansim.ui.theme.Blue50
import kr.belreria.ansim.ui.theme.Blue600
import kr.belreria.ansim.ui.theme.Gray500
import kr.belreria.ansim.ui.theme.Gray600
import kr.belreria.ansim.ui.theme.Green500
import kr.belreria.ansim.ui.theme.Green600
import kr.belreria.ansim.viewmodel.PhoneViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PairingScreen(
    viewModel: PhoneViewModel,
    onBack: () -> Unit,
    onPaired: () -> Unit
) {
    // Recomposes whenever the view model emits a new pairing; a null value falls through to the
    // unpaired form below.
    val pairing by viewModel.pairing.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("보호자 연결", style = MaterialTheme.typography.titleLarge) },
                navigationIcon = { OutlinedButton(onClick = onBack) { Text("←") } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding).fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Comparing to true treats both a null pairing and paired == false as not connected.
            if (pairing?.paired == true) {
                // The delegated value cannot be smart-cast, so it is read again with !!; the check
                // above has just seen it as non-null in this composition.
                PairedContent(pairing!!, onDisconnect = { viewModel.unpair() })
            } else {
                UnpairedContent(
                    onManualPair = { name, phone ->
                        viewModel.manualPair(name, phone)
                        onPaired()
                    }
                )
            }
            // Extra blank space at the bottom keeps the last controls scrollable clear of the
            // screen edge.
            Spacer(modifier = Modifier.height(120.dp))
        }
    }
}

@Composable
private fun PairedContent(pairing: Pairing, onDisconnect: () -> Unit) {
    Text("✅", fontSize = 64.sp)
    Text("보호자 연결됨", color = Green600, fontSize = 24.sp, fontWeight = FontWeight.Bold)

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = Green500.copy(alpha = 0.1f))
    ) {
        Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("👨‍👩‍👧", fontSize = 48.sp)
            Spacer(Modifier.height(8.dp))
            Text(pairing.guardianName, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(pairing.guardianPhone, color = Gray500, fontSize = 16.sp)
        }
    }

    Text(
        "보호자가 앱에서 보호 설정을\n관리하고 있어요 🛡️",
        color = Gray600, fontSize = 16.sp, textAlign = TextAlign.Center
    )

    Spacer(Modifier.height(16.dp))
    // Only reports the tap upward; in PairingScreen this is wired to viewModel.unpair().
    OutlinedButton(onClick = onDisconnect, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Text("보호자 연결 해제", fontSize = 14.sp)
    }
}

@Composable
private fun UnpairedContent(onManualPair: (String, String) -> Unit) {
    // Plain remember keeps the typed text across recompositions only while this form stays in
    // composition; a configuration change or a switch to the paired view discards it.
    var guardianName by remember { mutableStateOf("") }
    var guardianPhone by remember { mutableStateOf("") }

    Text("🔗", fontSize = 64.sp)
    Text("보호자를 연결해주세요", fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    Text("보호자가 설정을 관리하고\n위험한 전화를 막아줘요", color = Gray600, fontSize = 15.sp, textAlign = TextAlign.Center)

    Spacer(Modifier.height(8.dp))

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Blue50)
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("보호자 정보 입력", color = Blue600, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("보호자(부모, 후견인)의 이름과 연락처를 입력하세요", color = Gray500, fontSize = 13.sp)

            OutlinedTextField(
                value = guardianName, onValueChange = { guardianName = it },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
                label = { Text("보호자 이름") }, placeholder = { Text("예: 홍길동 (아빠)") },
                shape = RoundedCornerShape(12.dp)
            )
            OutlinedTextField(
                value = guardianPhone, onValueChange = { guardianPhone = it },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
                label = { Text("보호자 전화번호") }, placeholder = { Text("010-1234-5678") },
                shape = RoundedCornerShape(12.dp)
            )

            // The lambda is rebuilt only when onManualPair changes, yet it still submits the
            // latest text because the delegated locals read their backing state at click time, not
            // at capture time.
            val onSubmit = remember(onManualPair) { { onManualPair(guardianName, guardianPhone) } }
            Button(
                onClick = onSubmit,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = guardianName.isNotBlank() && guardianPhone.length >= 3,
                shape = RoundedCornerShape(12.dp)
            ) { Text("보호자 연결하기", fontSize = 16.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
