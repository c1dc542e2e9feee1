/*
 * Pairs an answer's string resource with the score it contributes.
 */
package com.dratavo.code.models

data class AnswerData(val stringId: Int, val score: Int)
