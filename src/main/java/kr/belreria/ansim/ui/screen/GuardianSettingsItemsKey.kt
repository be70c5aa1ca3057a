package kr.belreria.ansim.ui.screen

// 인덱스의 항목에 key 함수를 적용
fun GuardianSettingsItemsKey(key: (Any?) -> Any, items: List<Any?>): (Int) -> Any = { i: Int ->
    key(items[i])
}
