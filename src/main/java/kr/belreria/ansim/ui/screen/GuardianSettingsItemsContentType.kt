package kr.belreria.ansim.ui.screen

// 인덱스의 항목에 contentType 함수를 적용
fun GuardianSettingsItemsContentType(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { i: Int ->
    contentType(items[i])
}
