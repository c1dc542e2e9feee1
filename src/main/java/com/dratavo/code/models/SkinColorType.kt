/*
 * Maps each skin color group to its local id, a code, a cloud id, an image resource and the
 * matching SDK color constant. NONE stands for an unset color with zero ids and no image.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import com.dratavo.sdk.skin.image.CWImageDefines.CWImageSkinScalpColor

/**
 * Skin color type.
 */
enum class SkinColorType(
    val id: Int,
    val code: String,
    val cloudId: Int,
    val resourceId: Int,
    val cwImageSkinScalpColor: CWImageSkinScalpColor
) {
  NONE(0, "SGXX", 0, 0, CWImageSkinScalpColor.kCWImageSkinScalpColor_None),
  SG1(
      1,
      "SG1",
      1,
      R.drawable.fitzpatrick1,
      CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT1
  ),
  SG2(
      2,
      "SG2",
      2,
      R.drawable.fitzpatrick2,
      CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT2
  ),
  SG3(
      3,
      "SG3",
      3,
      R.drawable.fitzpatrick3,
      CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT3
  ),
  SG4(
      4,
      "SG4",
      4,
      R.drawable.fitzpatrick4,
      CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT4
  ),
  SG5(
      5,
      "SG5",
      5,
      R.drawable.fitzpatrick5,
      CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT5
  ),
  SG6(
      6,
      "SG6",
      6,
      R.drawable.fitzpatrick6,
      CWImageSkinScalpColor.kCWImageSkinScalpColor_SkinFitzpatrickT6
  );

  val isSet: Boolean
    get() = this != NONE

  /**
   * Lets callers always get a real group: NONE becomes SG1 and all others stay as they are.
   */
  val sg1IfUnset: SkinColorType
    get() = if (this == NONE) SG1 else this

  companion object {

    /**
     * A local id with no match throws, unlike fromCloudId.
     */
    fun fromId(id: Int): SkinColorType {
      return SkinColorType.values()
          .firstOrNull { it.id == id } ?: throw RuntimeException("Invalid id=$id")
    }

    /**
     * A cloud id with no match falls back to NONE instead of failing; for example, 7 gives NONE
     * and 3 gives SG3, and 0 also gives NONE through its own entry.
     */
    fun fromCloudId(cloudId: Int): SkinColorType {
      return SkinColorType.values()
          .firstOrNull { it.cloudId == cloudId } ?: NONE
    }
  }
}
