/*
 * Declares an empty public class in the tables package, with no fields or methods.
 */
package com.dratavo.code.database.tables;

public class AnalysisBatchTableSupport {
}
