/*
 * Lists the AI friend entry, when an action for it is given, followed by the contacts from the
 * view model's emergencyContacts flow, each with a call button. Calls go out through onCall with
 * the contact's stored phone string, and tapping the AI friend row runs onAiFriendCall. An empty
 * contact list shows a notice, and the AI friend entry can still appear above it.
 */
package kr.belreria.ansim.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belreria.ansim.service.AiFriendService
import kr.belreria.ansim.ui.theme.Blue600
import kr.belreria.ansim.ui.theme.Gray200
import kr.belreria.ansim.ui.theme.Gray500
import kr.belreria.ansim.viewmodel.PhoneViewModel

/**
 * 즐겨찾기 탭: 즐겨찾기(isEmergency) 연락처마다 전화 버튼, 그리고 AI 친구 항목.
 */
@Composable
fun FavoritesTab(
    viewModel: PhoneViewModel,
    onCall: (String) -> Unit,
    onAiFriendCall: (() -> Unit)? = null,
) {
    // The flow is collected here, so favourites added or removed elsewhere update the list.
    val favorites by viewModel.emergencyContacts.collectAsState()

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // The AI friend entry is shown only when the caller passes its action.
        if (onAiFriendCall != null) {
            item {
                ListItem(
                    headlineContent = { Text(AiFriendService.AI_FRIEND_NAME, fontWeight = FontWeight.Bold) },
                    supportingContent = { Text("심심할 때 전화해요!", color = Gray500) },
                    leadingContent = { Text(AiFriendService.AI_FRIEND_EMOJI, fontSize = 36.sp) },
                    modifier = Modifier.clickable(onClick = onAiFriendCall),
                )
                // This divider belongs to the AI friend item and separates it from the first
                // contact or from the empty notice.
                HorizontalDivider(color = Gray200, modifier = Modifier.padding(horizontal = 16.dp))
            }
        }
        // The notice is an extra item, not a replacement; with no favourites the list holds the AI
        // friend row and this message.
        if (favorites.isEmpty()) {
            item {
                Text("즐겨찾기한 연락처가 없습니다", color = Gray500, modifier = Modifier.fillMaxWidth().padding(40.dp))
            }
        }
        // Items have no key, so the list tracks them by position.
        items(favorites) { contact ->
            ListItem(
                headlineContent = { Text(contact.name, fontWeight = FontWeight.Bold) },
                supportingContent = { Text("${contact.phone}  ${contact.relationship}", color = Gray500) },
                leadingContent = { Text(contact.photo, fontSize = 36.sp) },
                trailingContent = {
                    IconButton(onClick = { onCall(contact.phone) }) {
                        // The description names the contact, so screen readers can tell the call
                        // buttons apart.
                        Icon(Icons.Default.Call, contentDescription = "${contact.name}에게 전화", tint = Blue600)
                    }
                },
            )
            // A divider follows each contact, including the last.
            HorizontalDivider(color = Gray200, modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
}
