/*
 * Shows a searchable contact list from PhoneViewModel and one dialog that both adds and edits
 * contacts. ContactsTab collects filteredContacts and searchQuery as state and sends each query
 * edit back through setSearchQuery. It draws each entry with ContactRow. The add button or a row
 * tap opens ContactDialog, which keeps its own form state and passes a finished Contact to
 * addContact, updateContact or deleteContact. Each of those callbacks also clears the flag or held
 * contact that opened the dialog, so the dialog closes.
 */
package kr.belreria.ansim.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belreria.ansim.R
import kr.belreria.ansim.data.entity.Contact
import kr.belreria.ansim.ui.theme.Gray200
import kr.belreria.ansim.ui.theme.Gray500
import kr.belreria.ansim.viewmodel.PhoneViewModel

@Composable
fun ContactsTab(viewModel: PhoneViewModel) {
    // The list arrives already filtered by the view model, so nothing here matches contacts
    // against the query.
    val contacts by viewModel.filteredContacts.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    // Adding and editing use separate state: a flag for the add dialog, and a held Contact whose
    // non-null value shows the edit dialog.
    var showAddDialog by remember { mutableStateOf(false) }
    val editingContact = remember { mutableStateOf<Contact?>(null) }

    Column(modifier = Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { viewModel.setSearchQuery(it) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = { Text("검색") },
            leadingIcon = { Icon(painterResource(R.drawable.i_search), contentDescription = null, modifier = Modifier.size(20.dp)) },
            trailingIcon = {
                if (searchQuery.isNotEmpty()) {
                    // The clear button shows only while the query is non-empty. Clearing goes
                    // through the view model, so the filtered list refreshes as well as the field.
                    IconButton(onClick = { viewModel.setSearchQuery("") }) {
                        Icon(painterResource(R.drawable.i_x), contentDescription = null, modifier = Modifier.size(18.dp))
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )

        TextButton(onClick = { showAddDialog = true }, modifier = Modifier.padding(horizontal = 16.dp)) {
            Text("+ 연락처 추가")
        }

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // A row tap only stores the contact. The edit dialog then appears through the
            // editingContact check below.
            items(contacts) { contact ->
                ContactRow(contact = contact, onClick = { editingContact.value = contact })
            }
        }
    }

    if (showAddDialog) {
        ContactDialog(
            onDismiss = { showAddDialog = false },
            onSave = { contact -> viewModel.addContact(contact); showAddDialog = false },
        )
    }

    // Only this call passes contact and onDelete, so only the edit dialog has a delete button and
    // an "edit" title.
    editingContact.value?.let { contact ->
        ContactDialog(
            contact = contact,
            onDismiss = { editingContact.value = null },
            onSave = { updated -> viewModel.updateContact(updated); editingContact.value = null },
            onDelete = { c -> viewModel.deleteContact(c); editingContact.value = null },
        )
    }
}

@Composable
private fun ContactRow(contact: Contact, onClick: () -> Unit) {
    // The photo field holds an emoji string, so it is drawn as large text rather than loaded as an
    // image.
    ListItem(
        headlineContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(contact.name, fontWeight = FontWeight.Bold)
                // The star marks isEmergency and the shield marks isWhitelisted. Both can show on
                // one row.
                if (contact.isEmergency) Text(" ⭐", fontSize = 14.sp)
                if (contact.isWhitelisted) Text(" 🛡️", fontSize = 14.sp)
            }
        },
        leadingContent = {
            Text(contact.photo, fontSize = 36.sp)
        },
        supportingContent = {
            Text("${contact.phone}  ${contact.relationship}", color = Gray500)
        },
        modifier = Modifier.clickable(onClick = onClick),
    )
    // The divider is drawn after every row, including the last one.
    HorizontalDivider(color = Gray200, modifier = Modifier.padding(horizontal = 16.dp))
}

@Composable
private fun ContactDialog(
    contact: Contact? = null,
    onDismiss: () -> Unit,
    onSave: (Contact) -> Unit,
    onDelete: ((Contact) -> Unit)? = null,
) {
    // Twelve choices are shown as two rows of six, built with take(6) and drop(6) below.
    val emojis = listOf("👤", "👩", "👨", "👩‍🏫", "🧑", "👴", "👵", "🏢", "🚑", "🧑‍⚕️", "👮", "🧑‍💼")
    // The fields are seeded from contact when the dialog enters composition. remember has no key,
    // so they would not reset if contact changed while the dialog stayed shown.
    var name by remember { mutableStateOf(contact?.name ?: "") }
    var phone by remember { mutableStateOf(contact?.phone ?: "") }
    var relationship by remember { mutableStateOf(contact?.relationship ?: "") }
    var photo by remember { mutableStateOf(contact?.photo ?: "👤") }
    // A new contact starts whitelisted and not marked as emergency.
    var isWhitelisted by remember { mutableStateOf(contact?.isWhitelisted ?: true) }
    var isEmergency by remember { mutableStateOf(contact?.isEmergency ?: false) }

    // On confirm, a blank name ignores the click and the dialog stays open. The phone number may
    // still be empty. Text fields are trimmed, so " 딸 " is saved as "딸". When editing, copy()
    // keeps every Contact field the form does not show. When adding, those fields keep the
    // constructor defaults of Contact(name = "", phone = "").
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (contact == null) "연락처 추가" else "연락처 편집") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("프로필 사진", style = MaterialTheme.typography.labelMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    emojis.take(6).forEach { e ->
                        TextButton(onClick = { photo = e }) { Text(e, fontSize = 28.sp) }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    emojis.drop(6).forEach { e ->
                        TextButton(onClick = { photo = e }) { Text(e, fontSize = 28.sp) }
                    }
                }
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("이름") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(value = phone, onValueChange = { phone = it }, label = { Text("전화번호") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(value = relationship, onValueChange = { relationship = it }, label = { Text("관계 (예: 딸, 아들)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isWhitelisted, onCheckedChange = { isWhitelisted = it })
                    Text("화이트리스트")
                    Spacer(Modifier.width(16.dp))
                    // The "즐겨찾기" checkbox sets isEmergency, which ContactRow shows as the star.
                    Checkbox(checked = isEmergency, onCheckedChange = { isEmergency = it })
                    Text("즐겨찾기")
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (name.isBlank()) return@TextButton
                    onSave(
                        (contact ?: Contact(name = "", phone = "")).copy(
                            name = name.trim(),
                            phone = phone.trim(),
                            relationship = relationship.trim(),
                            photo = photo,
                            isWhitelisted = isWhitelisted,
                            isEmergency = isEmergency,
                        )
                    )
                },
            ) {
                Text(if (contact == null) "추가" else "저장")
            }
        },
        dismissButton = {
            Row {
                // Delete needs both an existing contact and a supplied callback. It passes the
                // contact as first given, not the edited form values.
                if (contact != null && onDelete != null) {
                    TextButton(onClick = { onDelete(contact) }) { Text("삭제") }
                }
                // Cancel only calls onDismiss, so unsaved edits are lost: they live only in this
                // dialog's local state.
                TextButton(onClick = onDismiss) { Text("취소") }
            }
        },
    )
}
