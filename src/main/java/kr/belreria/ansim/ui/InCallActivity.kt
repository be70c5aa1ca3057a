/*
 * Shows the ringing or in-call screen. Its only input is whether the call is incoming, read from
 * the intent extra. InCallContent is built once in onCreate and drawn inside the app theme.
 */
package kr.belreria.ansim.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kr.belreria.ansim.ui.theme.AnsimTheme

/**
 * 수신·통화 중 화면. 내용은 InCallContent가 CallManager를 따라 그립니다.
 */
class InCallActivity : ComponentActivity() {

    companion object {
        const val EXTRA_INCOMING = "incoming"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra counts as incoming.
        val content = InCallContent(this, intent.getBooleanExtra(EXTRA_INCOMING, true))
        setContent { AnsimTheme { content() } }
    }
}
