package kr.belreria.ansim.ui.screen

// LazyList items 의 기본 contentType: 항상 null
val GuardianSettingsItemsDefaultContentType = { _: Any? -> null }
