// Stand-in for the handset image SDK's definitions (com.dratavo.sdk.skin.image), which are not
// available here: only the constants the app's models name.
package com.dratavo.sdk.skin.image;

public final class CWImageDefines {

    private CWImageDefines() {}

    public enum CWImageGender {
        kCWImageGender_None,
        kCWImageGender_Male,
        kCWImageGender_Female
    }

    public enum CWImageSkinScalpColor {
        kCWImageSkinScalpColor_None,
        kCWImageSkinScalpColor_SkinAsianEast,
        kCWImageSkinScalpColor_SkinSouthAsian,
        kCWImageSkinScalpColor_SkinCaucasian,
        kCWImageSkinScalpColor_SkinDarkSkins,
        kCWImageSkinScalpColor_SkinHispanic,
        kCWImageSkinScalpColor_SkinMiddleEast,
        kCWImageSkinScalpColor_SkinSEAsian,
        kCWImageSkinScalpColor_SkinFitzpatrickT1,
        kCWImageSkinScalpColor_SkinFitzpatrickT2,
        kCWImageSkinScalpColor_SkinFitzpatrickT3,
        kCWImageSkinScalpColor_SkinFitzpatrickT4,
        kCWImageSkinScalpColor_SkinFitzpatrickT5,
        kCWImageSkinScalpColor_SkinFitzpatrickT6
    }
}
