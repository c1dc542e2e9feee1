// Stand-in for the handset image SDK's capture file (com.dratavo.sdk.skin.image.CWImage), which is
// not available here. Its .cpg is, in this stand-in, a baseline JPEG of the capture whose comment
// segment holds the capture info as "key=value" lines (subject, gender, age, skin, zone), so any
// JPEG reader opens it; makeSnapshot writes that image out as the capture's picture.
package com.dratavo.sdk.skin.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CWImage {

    private String subjectId = "";
    private CWImageDefines.CWImageGender gender = CWImageDefines.CWImageGender.kCWImageGender_None;
    private int age;
    private CWImageDefines.CWImageSkinScalpColor skinColor = CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_None;
    private int captureZoneCode;
    private byte[] image;

    public void inputSubjectID(String subjectId) {
        this.subjectId = subjectId;
    }

    public void inputGender(CWImageDefines.CWImageGender gender) {
        this.gender = gender;
    }

    public void inputAge(int age) {
        this.age = age;
    }

    public void inputSkinColor(CWImageDefines.CWImageSkinScalpColor skinColor) {
        this.skinColor = skinColor;
    }

    public void inputCaptureZoneCode(int captureZoneCode) {
        this.captureZoneCode = captureZoneCode;
    }

    /** Reads a .cpg file; makeSnapshot fails afterwards if it could not be read. */
    public void OpenFile(String path) {
        try {
            image = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            image = null;
        }
    }

    /** Writes the opened capture's image as a JPEG file. */
    public boolean makeSnapshot(String path) throws IOException {
        if (image == null || image.length < 2 || (image[0] & 0xFF) != 0xFF || (image[1] & 0xFF) != 0xD8) {
            return false;
        }
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), image);
        return true;
    }

    /** Writes a .cpg: the JPEG of the capture with this capture's info in a comment segment. */
    public void saveCpg(byte[] jpeg, String path) throws IOException {
        byte[] info = ("subject=" + subjectId + "\ngender=" + gender.name() + "\nage=" + age
                + "\nskin=" + skinColor.name() + "\nzone=" + captureZoneCode).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream cpg = new ByteArrayOutputStream(jpeg.length + info.length + 4);
        cpg.write(jpeg, 0, 2);
        cpg.write(0xFF);
        cpg.write(0xFE);
        cpg.write((info.length + 2) >> 8);
        cpg.write((info.length + 2) & 0xFF);
        cpg.write(info);
        cpg.write(jpeg, 2, jpeg.length - 2);
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), cpg.toByteArray());
    }
}
