/*
 * Carries a bitmap together with a rotation degree and a flip option.
 */
package top.brinonor.flutter_image_editor.core

import android.graphics.Bitmap
import top.brinonor.flutter_image_editor.option.FlipOption

internal data class BitmapWrapper(
  val bitmap: Bitmap,
  val degree: Int,
  val flipOption: FlipOption,
)
