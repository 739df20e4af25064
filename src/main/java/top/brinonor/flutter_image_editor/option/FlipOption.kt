package top.brinonor.flutter_image_editor.option

/**
 * Which flips to apply to a bitmap.
 */
data class FlipOption(val horizontal: Boolean = false, val vertical: Boolean = false)
