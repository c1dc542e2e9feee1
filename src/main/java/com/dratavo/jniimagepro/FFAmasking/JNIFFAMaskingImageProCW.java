/*
 * Binds a second native library, FFAJNIMaskingImageProCWCore, to instance methods that pass folder
 * paths, an image name or a width string to native code and return its String or double result;
 * Java keeps no state.
 */
package com.dratavo.jniimagepro.FFAmasking;

public class JNIFFAMaskingImageProCW {
    static {
        System.loadLibrary("FFAJNIMaskingImageProCWCore");
    }

    public native String getVersionJni();
    public native String getMakeDateJni();
    public native double get3DTextureJni(String imageName,String opencvFolder); // 3D texture
    public native double FFACropWideJni(String orNameStr, String width); // Crop Wide size
    public native double readMaskFFAWrinklesJni(String FFAFolder, String skinFolder, String thresFolder);     // Masking Wrinkles
    public native double readMaskFFASpotsJni(String FFAFolder, String skinFolder, String thresFolder);                     // Masking Spots
    public native double readMaskFFARadianceJni(String FFAFolder, String skinFolder, String thresFolder);                     // Masking Radiance
    public native double readMaskFFADarkCircleJni(String FFAFolder, String skinFolder, String thresFolder);                     // Masking DarkCircle
    public native double readMaskFFAOilinessJni(String FFAFolder, String skinFolder, String thresFolder);                     // Masking Oiliness
    public native double skinGroupFFAJni(String integFolder, String ethnicityStr);  // FFA skin group
    public native double readMaskJni(String OneOrTwo,String ch,String imageFolder); // Oil Mask
}
