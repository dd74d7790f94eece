package app.dialog

/** === ПУСТОЙ КОЛЛБЭК (заглушка) === */
val EmptyCallback: () -> Unit = { }
