package kr.belreria.ansim.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 지정된 색상 정의
val Blue50 = Color(0xFFEFF6FF)
/**
 * Colors are written as 0xAARRGGBB, so the leading FF keeps each one fully opaque.
 */
val Blue600 = Color(0xFF2563EB)
val Blue700 = Color(0xFF1D4ED8)
val Green500 = Color(0xFF22C55E)
val Green600 = Color(0xFF16A34A)
val Amber500 = Color(0xFFF59E0B)
val Red500 = Color(0xFFEF4444)
val Red600 = Color(0xFFDC2626)
val Gray50 = Color(0xFFF9FAFB)
val Gray100 = Color(0xFFF3F4F6)
val Gray200 = Color(0xFFE5E7EB)
val Gray400 = Color(0xFF9CA3AF)
val Gray500 = Color(0xFF6B7280)
val Gray600 = Color(0xFF4B5563)
val Gray700 = Color(0xFF374151)
val Gray900 = Color(0xFF111827)

// Light 색상 구성 설정
private val LightColorScheme = lightColorScheme(
    primary = Blue600,          // 주요 버튼 - Blue-600
    onPrimary = Color.White,    // 주요 버튼 텍스트 - 흰색
    primaryContainer = Blue50,   // 주요 컨테이너 - Blue-50
    secondary = Green500,       // 보조 버튼 - Green-500
    background = Color.White,
    onBackground = Gray900,
    surface = Color.White,
    onSurface = Gray900,
    surfaceVariant = Gray100,
    error = Red500,            // 오류 색상 - Red-500
    outline = Gray200,          // 테두리 - Gray-200
)

/**
 * Dark mode is never checked, so the light scheme applies even when the system uses a dark theme.
 * Roles not set in LightColorScheme, such as onSecondary, keep the Material 3 light defaults.
 */
@Composable
fun AnsimTheme(
    content: @Composable () -> Unit,
) {
    // 라이트 테마만 사용
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = Typography(),
        content = content,
    )
}
