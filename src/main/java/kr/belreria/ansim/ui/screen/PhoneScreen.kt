/*
 * Builds the phone's main screen: a Scaffold with a top app bar holding pairing and guardian
 * buttons, a bottom navigation bar with four tabs, and a content area that shows one tab at a
 * time. The selected tab index is local remembered state that only the bottom bar changes, and
 * changing it recomposes the content box. The one PhoneViewModel is shared: its pairing flow tints
 * the pairing icon, and the same instance goes to whichever tab is shown. Navigation, call and
 * pairing actions are passed in as callbacks, and the nullable ones do nothing when null.
 */
package kr.belreria.ansim.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Streetview
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import kr.belreria.ansim.ui.components.ContactsTab
import kr.belreria.ansim.ui.components.DialerTab
import kr.belreria.ansim.ui.components.FavoritesTab
import kr.belreria.ansim.ui.components.HistoryTab
import kr.belreria.ansim.viewmodel.PhoneViewModel

/**
 * 전화 메인 화면
 * 탭: 즐겨찾기, 연락처, 키패드, 기록
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhoneScreen(
    viewModel: PhoneViewModel = viewModel(),
    onNavigateToGuardian: () -> Unit = {},
    onCall: (String) -> Unit = {},
    onAiFriendCall: (() -> Unit)? = null,
    onPairing: (() -> Unit)? = null,
) {
    // Starts at 0, so the favorites tab is shown first; remember keeps the index across
    // recompositions only while this composable stays in composition.
    var selectedTab by remember { mutableIntStateOf(0) }

    // Labels and icons are matched by position, so both lists must keep the same length and order
    // as the branches of the when below.
    val tabs = listOf("즐겨찾기", "연락처", "키패드", "기록")
    val tabIcons = listOf(
        Icons.Filled.Star,
        Icons.Filled.Contacts,
        Icons.Filled.Dialpad,
        Icons.Filled.History
    )

    // 페어링 상태
    val pairing by viewModel.pairing.collectAsState()

    // The padding the Scaffold passes to its content reserves room for both bars and is applied to
    // the content Box.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "안심 전화",
                        fontWeight = FontWeight.Bold
                    )
                },
                actions = {
                    // 페어링 버튼
                    IconButton(onClick = { onPairing?.invoke() }) {
                        // The safe call together with == true treats a null pairing value the same
                        // as an unpaired one.
                        Icon(
                            imageVector = Icons.Filled.Link,
                            contentDescription = "디바이스 페어링",
                            tint = if (pairing?.paired == true) {
                                // Only a row marked paired gets the highlight colour.
                                MaterialTheme.colorScheme.onPrimary
                            } else {
                                // When not paired, the icon gets a muted tint instead of the
                                // onPrimary colour used on the primary-coloured bar.
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        )
                    }

                    // 보호자 페이지 버튼
                    IconButton(onClick = onNavigateToGuardian) {
                        // This tint is fixed and does not depend on the pairing state.
                        Icon(
                            imageVector = Icons.Filled.Streetview,
                            contentDescription = "보호자",
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        },
        bottomBar = {
            NavigationBar {
                // The same index picks the icon and is stored on click, so tapping the third item,
                // 키패드, sets selectedTab to 2.
                tabs.forEachIndexed { index, label ->
                    NavigationBarItem(
                        icon = { Icon(tabIcons[index], contentDescription = label) },
                        label = { Text(label) },
                        selected = selectedTab == index,
                        onClick = { selectedTab = index }
                    )
                }
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the branch for the current index is composed, so switching tabs removes the
            // previous tab from composition along with any state it kept with remember.
            when (selectedTab) {
                // Favorites is the only tab given the AI friend callback, which is passed through
                // even when it is null.
                0 -> FavoritesTab(viewModel = viewModel, onCall = onCall, onAiFriendCall = onAiFriendCall)
                1 -> ContactsTab(viewModel = viewModel)
                // The dialer and favorites tabs use the same onCall callback, so calls from either
                // tab are handled in the same place.
                2 -> DialerTab(viewModel = viewModel, onCall = onCall)
                3 -> HistoryTab(viewModel = viewModel)
            }
        }
    }
}
