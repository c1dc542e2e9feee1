/*
 * Runs the translation tool's main class in a separate JVM inside a temporary working folder and
 * checks that it merges a CSV's Russian column into the Russian strings.xml. The fixtures are
 * written under the tool's Windows paths, which here become single file names inside that folder.
 * After the run, start must take its CSV value, history must keep its existing translation, and
 * help must be added from the English file.
 */
package com.dratavo.code.utils

import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateTranslationStringsTest {

    @Test
    fun mergesTheCsvTranslationsIntoTheRussianStringsXml() {
        // The tool's Windows paths are plain file names relative to the working folder here.
        val dir = Files.createTempDirectory("translations").toFile()
        val english = "C:\\Projects\\Android_MySkinChoice_Kiosk\\app\\src\\main\\res\\values\\strings.xml"
        File(dir, english).writeText(
            "<resources><string name=\"start\">Start</string><string name=\"history\">History</string>" +
                "<string name=\"help\">Help</string></resources>"
        )
        File(dir, english.replace("values", "values-ru")).writeText(
            "<resources><string name=\"start\">Старый старт</string><string name=\"history\">История</string></resources>"
        )
        File(dir, "C:\\Users\\developer\\Documents\\Translations\\MySkin\\input.csv")
            .writeText("StringId,English,Russian\nstart,Start,Старт\n")

        // A child JVM on the test's own class path makes dir the tool's working folder; everything
        // it prints goes to run.log, which becomes the failure message if it exits with a nonzero
        // code.
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "-Dfile.encoding=UTF-8",
            "-cp", System.getProperty("java.class.path"), "com.dratavo.code.utils.UpdateTranslationStringsKt"
        ).directory(dir).redirectErrorStream(true).redirectOutput(File(dir, "run.log")).start()
        // waitFor returns false if the process is still running after 60 s, so the test fails
        // instead of hanging.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        assertEquals(File(dir, "run.log").readText(), 0, process.exitValue())

        val merged = File(dir, english.replace("values", "values-ru")).readText()
        assertTrue(merged, merged.contains("<string name=\"start\">Старт</string>"))
        assertTrue(merged, merged.contains("<string name=\"history\">История</string>"))
        assertTrue(merged, merged.contains("<string name=\"help\">Help</string>"))
    }
}
