/*
 * Wraps the JNIMaskingImageProCWCore native library, mixing static native methods, which need no
 * instance, with instance ones; every result comes back from native code as a double or String.
 * Region parameters such as firstX, width and rotAngle are typed String, so callers pass them as
 * text.
 */
package com.dratavo.jniimagepro.masking;

public class JNIMaskingImageProCW {
    static {
        System.loadLibrary("JNIMaskingImageProCWCore");
    }

    public native String getVersionJni();
    public native String getMakeDateJni();
    /**
     * Static, so JNI passes the class rather than an object to the native function; switching a
     * method between static and instance changes the native signature it must match.
     */
    public static native double readMaskCNDPSkinImpuritiesJni(String spotFolder, String firstX, String firstY, String width, String height, String rotAngle, String imageFolder, String integFolder,String ethnicityStr, String ethnicityPer); // Masking Impurities
    public static native double readMaskCNDPSkinPoresJni(String spotFolder, String firstX, String firstY, String width, String height, String rotAngle, String imageFolder, String integFolder); // Masking Pores
    public static native double readMaskCNDPSkinWrinklesJni(String spotFolder, String firstX, String firstY, String width, String height, String rotAngle, String vertFolder, String horiFolder, String imageFolder, String integFolder); // Masking Wrinkles
    public static native double readMaskCNDPSkinKeratinJni(String spotFolder, String imageFolder, String integFolder);  // Skin Keratin
    public static native double readMaskCNDPSkinShineJni(String spotFolder, String imageFolder, String integFolder);  // Skin Shine
    public static native double readMaskCNDPSkinSebumJni(String spotFolder, String imageFolder, String integFolder);  // Skin Sebum
    public static native double readMaskCNDPSkinSpotsJni(String spotFolder, String firstX, String firstY,  String width, String height, String rotAngle, String imageFolder, String integFolder); // Skin Spots
    public static native double readMaskCNDPSkinRednessJni(String spotFolder, String imageFolder, String integFolder);    // Skin Redness
    /**
     * JNI resolves native methods per class, so this one needs its own implementation in this
     * class's library, apart from the same-named method in JNIFFAMaskingImageProCW, and it takes
     * different folder arguments.
     */
    public native double readMaskFFASpotsJni(String spotFolder, String imageFolder, String integFolder);                     // Masking Spots
    public native double readMaskFFARadianceJni(String spotFolder, String imageFolder, String integFolder);                     // Masking Radiance
    public native double readMaskFFADarkCircleJni(String spotFolder, String imageFolder, String integFolder);                     // Masking DarkCircle
    public native double readMaskFFAOilinessJni(String spotFolder, String imageFolder, String integFolder);                     // Masking Oiliness
    public native double skinGroupFFAJni(String integFolder, String ethnicityStr);  // FFA skin group
    public static native double skinGroupJni(String integFolder, String ethnicityStr);  // skin group
    public native String skinTone2CNDPJni(String integFolder, String OXY, String ethnicityStr,
                                                 int ethnicity); // Rotation OXY->L 변환
    public native double readMaskJni(String OneOrTwo,String ch,String imageFolder); // Oil Mask
}
