package com.dratavo.code.utils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList

// Update Non-English strings.xml from CSV file

val outputLanguage = Language.RUSSIAN
val referenceType = ReferenceType.STRING_ID
val overwriteNonEnglishStringsXmlFile = true

// Update translation from CSV? Or from the old XML file?
val updateTranslations = true // True - search from CSV file | False - search from XML

val COLUMN_STRINGID = "StringId"
val COLUMN_ENGLISH = "English"


// Run
fun main() {
    // Every "values" in the path is replaced, so the base path must contain that word only once.
    val NON_ENGLISH_STRINGS_XML = "C:\\Projects\\Android_MySkinChoice_Kiosk\\app\\src\\main\\res\\values\\strings.xml".replace("values", "values-${outputLanguage.shortName}")
    val OUTPUT_XML = "C:\\Users\\developer\\Documents\\Translations\\MySkin\\${outputLanguage.shortName}\\output.xml".let {
        // When overwriting, the target file is the same one parsed at line 47. This works because
        // it is fully loaded into memory before it is written at line 93.
        if (overwriteNonEnglishStringsXmlFile) NON_ENGLISH_STRINGS_XML else it
    }

    val dbf = DocumentBuilderFactory.newInstance()
    // Do not resolve external entities
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    val db = dbf.newDocumentBuilder()

    val xmlEnglishStrings = db.parse(FileInputStream(File("C:\\Projects\\Android_MySkinChoice_Kiosk\\app\\src\\main\\res\\values\\strings.xml")))
    val listEnglishStrings = xmlEnglishStrings.getElementsByTagName("string")

    val xmlNonEnglishStrings = db.parse(FileInputStream(File(NON_ENGLISH_STRINGS_XML)))
    val listNonEnglishStrings = xmlNonEnglishStrings.getElementsByTagName("string")

    for (l in 0 until listEnglishStrings.length) {
        val mainNode = listEnglishStrings.item(l)

        val nodeAtt = mainNode.attributes

        for (m in 0 until nodeAtt.length) {
            val attribute = nodeAtt.item(m)

            if (attribute.nodeName == "name") {
                val stringId = attribute.nodeValue
                val english = mainNode.textContent
                println("---------------")
                println("Iteration: $l")
                println("StringId: $stringId")
                println("English: $english")

                var translatedText = ""

                // Step 1: Look for the text we want to translate in the CSV FILE
                if (updateTranslations) {
                    // The CSV is reopened and scanned from the top for every string. The first
                    // matching row wins.
                    translatedText = getTranslationFromCsv("C:\\Users\\developer\\Documents\\Translations\\MySkin\\input.csv", outputLanguage, stringId, english)
                }

                // Step 2: If the tag does not exist, look inside the old XML FILE
                if (translatedText.isEmpty()) {
                    translatedText = getTranslationFromXml(listNonEnglishStrings, stringId, english) // Remember that this is an Old File. The text has old translation
                }

                // Setting textContent replaces every child node with one text node, so inline
                // markup inside the English string is not kept.
                mainNode.textContent = translatedText
                println("TranslatedText: $translatedText")
                println("---------------")
                // Only the first name attribute of a node is used.
                break
            }

        }
    }

    // Save results to xml file
    val transformerFactory = TransformerFactory.newInstance()
    // The default transformer adds no indentation, so whitespace comes only from the parsed
    // English document.
    val transformer = transformerFactory.newTransformer()
    // The output is built from the English document, so it has exactly the English keys in English
    // order. Strings present only in the non-English file are dropped.
    val source = DOMSource(xmlEnglishStrings)
    val outputFile = File(OUTPUT_XML)
    val result = StreamResult(outputFile)
    transformer.transform(source, result)

    println("Output Language: ${outputLanguage.name}")
    println("NON_ENGLISH_STRINGS_XML: $NON_ENGLISH_STRINGS_XML")
    println("OUTPUT_XML: $OUTPUT_XML")
    if (!overwriteNonEnglishStringsXmlFile) {
        println("Please manually copy contents of OUTPUT_XML into NON_ENGLISH_STRINGS_XML.")
    }
}

// Updates the node with the given stringId, or appends a new one to rootNode if none exists
fun addUpdateTranslation(doc: Document, rootNode: Node, nodeList: NodeList, stringId: String, translatedText: String) {
    var isExists = false

    for (x in 0 until nodeList.length) {
        val node = nodeList.item(x)
        val attributes = node.attributes

        for (y in 0 until attributes.length) {
            val attributeNode = attributes.item(y)
            if (attributeNode.nodeName == "name") {
                if (attributeNode.nodeValue == stringId) {
                    println("Found! Updating existing node.")
                    println("OldTranslation: ${node.textContent}")
                    node.textContent = translatedText
                    isExists = true
                }
                // Only the first name attribute is checked. A node whose name differs is skipped
                // without looking at other attributes.
                break
            }
        }

        if (isExists) {
            break
        }
    }

    // A new node is appended after all existing children of rootNode, so it ends up last in the
    // file.
    if (!isExists) {
        // Add the new node at the end of rootNode
        println("Not found! Adding a new node.")
        val newNode = doc.createElement("string")
        newNode.setAttribute("name", stringId)
        newNode.appendChild(doc.createTextNode(translatedText))
        rootNode.appendChild(newNode)
    }
}

// Returns: String
// Function to search for translation from a CSV file
fun getTranslationFromCsv(csvFile: String, outputLanguage: Language, targetStringId: String, targetEnglishText: String): String {

    val reader = BufferedReader(FileReader(csvFile))
    val csvParser = CSVParser(reader, CSVFormat.DEFAULT
        .withFirstRecordAsHeader()
        .withIgnoreHeaderCase()
        .withTrim())

    // The records are read at once and the parser closed with its reader
    val records = csvParser.use { it.records }
    // Iterate through each record to find a matching StringId
    for (record in records) {
        val stringId = record.get(COLUMN_STRINGID)
        val english = record.get(COLUMN_ENGLISH)
        // The CSV header for the translation column must match the enum name, such as RUSSIAN,
        // ignoring case. A missing column makes get throw.
        val translatedText = record.get(outputLanguage.name)

        println("Searching CSV ---------------")
        println("Record: ${record.recordNumber}")
        println("StringId: $stringId")
        println("English: $english")
        println("TranslatedText: $translatedText")
        println("-----------------------------")

        // Determine how to search for the translated text
        when (referenceType) {
            // In STRING_ID mode the English column is read but not compared.
            ReferenceType.STRING_ID -> {
                // CSV values are trimmed by the parser, but XML ids and text are compared
                // untrimmed.
                if (stringId == targetStringId) {
                    println("Found NEW translated string from CSV file!")
                    return translatedText
                }
            }
            // In ENGLISH_TEXT mode the first row with the same English wins, even when several ids
            // share that text.
            ReferenceType.ENGLISH_TEXT -> {
                if (english == targetEnglishText) {
                    println("Found NEW translated string from CSV file!")
                    return translatedText
                }
            }
        }


    }

    // If no match is found
    return ""
}

// Use this too just in case the CSV file doesn't have the English Text that matches
fun getTranslationFromXml(nodeList: NodeList, targetStringId: String, targetEnglishText: String): String {
    for (x in 0 until nodeList.length) {
        val nodeNonEnglish = nodeList.item(x)
        val attributesNonEnglish = nodeNonEnglish.attributes

        for (y in 0 until attributesNonEnglish.length) {
            val attributeNode = attributesNonEnglish.item(y)
            if (attributeNode.nodeName == "name") {
                val stringId = attributeNode.nodeValue
                val translatedText = nodeNonEnglish.textContent

                println("Searching XML ---------------")
                println("Record: $x")
                println("StringId: $stringId")
                println("TranslatedText: $translatedText")
                println("-----------------------------")

                if (stringId == targetStringId) {
                    println("Found OLD translated string from XML file!")
                    // Use this to determine if the old XML file has no Non-English translation on it yet
                    return if (translatedText.isNotEmpty()
                        && !translatedText.equals(targetEnglishText, true)) translatedText else targetEnglishText
                }
                break
            }
        }

    }

    // An id missing from the old file keeps the English text.
    return targetEnglishText
}
