/*
 * Declares the Java side of a native image-processing library: the class loads
 * CMAJNIImageProCWCore once when it is initialized, and each instance method hands its folder
 * paths, image names and numeric settings straight to native code, which does all the work and
 * returns a String or double. Java keeps no state here, so any order the calls need is set by the
 * native side.
 */
package com.dratavo.jniimagepro.CMAMasking;

public class CMAJNIImageProCW {
    static {
        System.loadLibrary("CMAJNIImageProCWCore");
    }

    /**
     * JNI resolves each native method on its first call; if the loaded library has no
     * implementation matching this package, class, name and parameter list, the call throws
     * UnsatisfiedLinkError, so renaming or re-signing any of these breaks it.
     */
    public native String getVersionJni();
    public native String getMakeDateJni();
    public native String getWHJni(double oFarmsLengthMm,int sx,int sy,double orLength); // Ratio w/h 구하기(not only h)
    public native double getRJni(double value,int sx,int sy,double orLength); // minR구하기
    public native double getHairROIJni(String imageName,String opencvFolder, double WP, double HP); // Hair ROI
    public native double getSkinROIJni(String imageName,String opencvFolder, double WP, double HP); // Skin ROI
    public native double getThreeDTextureJni(String imageName,String opencvFolder); // 3D texture
    public native double CMACalibJni(String orNameStr,String opencvDataPath); // Calibration Rect
    public native double readMaskCMASkinSebumJni(String CMAFolder, String skinFolder, String thresFolder, double dData); // Masking Sebum
    public native double readMaskCMASkinPoresJni(String CMAFolder, String skinFolder, String thresFolder, String thresMosaic1, String thresMosaic2, String CMAPoresFolder, double dData);    // Masking Pores
    public native double readMaskCMASkinWrinklesJni(String CMAFolder, String skinFolder, String thresFolder, String thresMosaic1, String thresMosaic2, String CMAWrinklesFolder, String firstPivotsFolder, String wrinklesFolder, String horiFolder, String vertFolder, double dData);     // Masking Wrinkles
    public native double readMaskCMASkinImpuritiesJni(String CMAFolder, String skinFolder, String thresFolder, double dData);                     // Masking Impurities
    public native double readMaskCMAHairDensityJni(String CMAFolder, String skinFolder, String thresFolder,double dData);                     // Masking HairDensity
    public native double readMaskCMAScalpSebumJni(String CMAFolder, String skinFolder, String thresFolder, double dData);                     // Masking ScalpSebum
    public native double readMaskCMAScalpImpuritiesJni(String CMAFolder, String skinFolder, String thresFolder, double dData);                     // Masking ScalpImpurities
    public native double readMaskCMAScalpKeratinJni(String CMAFolder, String skinFolder, String thresFolder, double dData);                     // Masking ScalpKeratin
}
