/*
 * Shows the call history tab, which is either a scrollable list of call records from
 * PhoneViewModel or a detail card for one selected record. HistoryTab watches two view-model
 * flows, and the selected record alone decides which screen appears. Tapping a row passes the
 * record id to selectCallRecord, and the detail view's back button calls clearSelectedCallRecord,
 * which returns to the list. The row and the detail card share RiskBadge and formatDuration.
 * Status, direction and risk level are matched as plain strings, and any value not listed falls to
 * a default branch.
 */
package kr.belreria.ansim.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Surface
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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kr.belreria.ansim.data.entity.CallRecord
import kr.belreria.ansim.ui.theme.Amber500
import kr.belreria.ansim.ui.theme.Blue600
import kr.belreria.ansim.ui.theme.Gray200
import kr.belreria.ansim.ui.theme.Gray400
import kr.belreria.ansim.ui.theme.Gray500
import kr.belreria.ansim.ui.theme.Gray700
import kr.belreria.ansim.ui.theme.Green500
import kr.belreria.ansim.ui.theme.Red500
import kr.belreria.ansim.ui.theme.Red600
import kr.belreria.ansim.viewmodel.PhoneViewModel

@Composable
fun HistoryTab(viewModel: PhoneViewModel) {
    // collectAsState turns each flow into Compose state, so every new list or selection from the
    // view model recomposes this tab.
    val records by viewModel.callRecords.collectAsState()
    val selectedRecord by viewModel.selectedCallRecord.collectAsState()

    if (selectedRecord != null) {
        // The !! is needed because a delegated property cannot be smart-cast after the null check,
        // even though the value was just tested.
        CallDetailView(selectedRecord!!, onBack = { viewModel.clearSelectedCallRecord() })
    } else {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // The empty-state message is emitted as a list item inside the LazyColumn, and
            // items(records) adds nothing for an empty list, so only the message shows.
            if (records.isEmpty()) {
                item {
                    Text("통화 기록이 없습니다", color = Gray500, modifier = Modifier.fillMaxWidth().padding(40.dp))
                }
            }
            items(records) { record ->
                CallRecordRow(record, onClick = { viewModel.selectCallRecord(record.id) })
            }
        }
    }
}

@Composable
private fun CallRecordRow(record: CallRecord, onClick: () -> Unit) {
    // Status is checked before direction, so a missed, warned or blocked call never shows a
    // direction icon. For example, a blocked incoming call gets 📵 in red. A completed incoming
    // call gets a blue phone, and every other direction gets a green phone.
    val (icon, statusColor) = when (record.status) {
        "missed" -> "❌" to Gray400
        "warned" -> "⚠️" to Amber500
        "blocked" -> "📵" to Red500
        else -> when (record.direction) {
            "incoming" -> "📞" to Blue600
            else -> "📞" to Green500
        }
    }

    ListItem(
        headlineContent = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A record with an empty contactName is headed by its raw phone number instead.
                Text(
                    text = record.contactName.ifEmpty { record.phone },
                    fontWeight = FontWeight.Bold
                )
                RiskBadge(record.riskLevel)
            }
        },
        supportingContent = {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // formatTime shows a clock time for today's calls and a month/day for older ones.
                Text(formatTime(record.timestamp), color = Gray500, fontSize = 12.sp)
                // The timer is left out when duration is zero or less, as it is for calls that
                // never connected.
                if (record.duration > 0) {
                    Text("⏱ ${formatDuration(record.duration)}", color = Gray500, fontSize = 12.sp)
                }
            }
        },
        leadingContent = {
            Text(icon, fontSize = 24.sp)
        },
        trailingContent = {
            if (record.analysisStage != null) {
                // The stage label appears only when analysisStage is non-null, so unanalysed calls
                // keep the trailing slot empty.
                Text("AI ${record.analysisStage}단계", color = Blue600, fontSize = 11.sp)
            }
        },
        modifier = Modifier.clickable(onClick = onClick)
    )
    // Each row is followed by its own divider, inset 16dp on both sides to line up with the list
    // item content.
    HorizontalDivider(color = Gray200, modifier = Modifier.padding(horizontal = 16.dp))
}

@Composable
fun RiskBadge(level: String) {
    // Each known level maps to a Korean label and a background colour. Any other string, including
    // an empty one, gets empty text, so the check below skips drawing, and the Gray400 fallback
    // colour is never shown.
    val (text, bg, fg) = when (level) {
        "critical" -> Triple("피싱", Red600, Color.White)
        "high" -> Triple("위험", Red500, Color.White)
        "medium" -> Triple("의심", Amber500, Color.White)
        "low" -> Triple("주의", Amber500, Color.White)
        "safe" -> Triple("안전", Green500, Color.White)
        else -> Triple("", Gray400, Color.White)
    }
    if (text.isNotEmpty()) {
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = bg
        ) {
            Text(
                text = text,
                color = fg,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
    }
}

@Composable
fun CallDetailView(record: CallRecord, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // onBack only reports the tap. HistoryTab's lambda clears the selection, and that makes
        // the list reappear.
        TextButton(onClick = onBack) {
            Text("← 뒤로")
        }
        Spacer(modifier = Modifier.height(8.dp))

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp)
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = record.contactName.ifEmpty { record.phone },
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    RiskBadge(record.riskLevel)
                }
                Spacer(modifier = Modifier.height(4.dp))
                // The number is always shown under the headline, so a record with no contact name
                // shows its number twice.
                Text(text = record.phone, color = Gray500)

                Spacer(modifier = Modifier.height(12.dp))
                HorizontalDivider(color = Gray200)
                Spacer(modifier = Modifier.height(12.dp))

                // Any direction other than "incoming", including unknown values, is labelled as
                // outgoing.
                InfoRow("방향", if (record.direction == "incoming") "수신" else "발신")
                // A status outside the four known ones is shown as its raw string, not hidden.
                InfoRow("상태", when (record.status) {
                    "completed" -> "완료"
                    "missed" -> "부재중"
                    "warned" -> "경고"
                    "blocked" -> "차단됨"
                    else -> record.status
                })
                InfoRow("시간", formatTimeFull(record.timestamp))
                // Unlike the list row, the detail card always shows a duration, so a zero-length
                // call reads "0:00".
                InfoRow("통화 시간", formatDuration(record.duration))

                if (record.analysisStage != null) {
                    InfoRow("AI 분석", "${record.analysisStage}단계")
                }

                // The red reason box appears only for records that carry a blockedReason, whatever
                // their status is.
                if (record.blockedReason != null) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Surface(shape = RoundedCornerShape(8.dp), color = Red500.copy(alpha = 0.1f)) {
                        Text(
                            text = "차단 사유: ${record.blockedReason}",
                            modifier = Modifier.padding(12.dp),
                            color = Red500
                        )
                    }
                }

                if (record.summary != null) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(text = "AI 분석 요약", fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    // The summary text is drawn as stored, with no trimming or length limit.
                    Text(text = record.summary, color = Gray700, fontSize = 14.sp)
                }

                // Only the first six keywords are drawn, in a single Row that does not wrap, so
                // long keywords can run past the card's width.
                if (record.keywordList().isNotEmpty()) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(text = "감지 키워드", fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        record.keywordList().take(6).forEach { kw ->
                            Surface(shape = RoundedCornerShape(12.dp), color = Red500.copy(alpha = 0.15f)) {
                                Text(
                                    text = kw,
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                    color = Red500,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // SpaceBetween pins the label to the left edge and the value to the right edge of the
    // full-width row.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(text = label, color = Gray500, fontSize = 14.sp)
        Text(text = value, fontWeight = FontWeight.Medium, fontSize = 14.sp)
    }
}

private fun formatTime(timestamp: Long): String {
    // Midnight at the start of today is found in the device's default time zone by zeroing every
    // field below the day on the current time.
    val startOfDay = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
    // A timestamp at or after midnight, including one in the future, shows as a time such as
    // "14:07". Anything earlier shows as a month/day such as "3/5", with no year.
    return if (timestamp >= startOfDay) {
        SimpleDateFormat("HH:mm", Locale.KOREA).format(Date(timestamp))
    } else {
        SimpleDateFormat("M/d", Locale.KOREA).format(Date(timestamp))
    }
}

private fun formatTimeFull(timestamp: Long): String {
    // The pattern gives a four-digit year, zero-padded month and day, and 24-hour time, all in the
    // device's default time zone.
    return SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREA).format(Date(timestamp))
}

/**
 * Minutes are not rolled into hours. For example, 125 seconds gives m=2 and s=5, so "2:05", and
 * 3725 seconds gives "62:05".
 */
fun formatDuration(seconds: Int): String {
    val m = seconds / 60
    val s = seconds % 60
    return "%d:%02d".format(m, s)
}
