/*
 * Defines a fixed five-question quiz in which every answer carries a score of 4, 2 or 1. Questions
 * are reached by id, and nextQuestion walks forward by adding one to the id. isFirstQuestion and
 * isLastQuestion let callers stop before stepping past Q1 or Q5.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import timber.log.Timber

/**
 * Question data.
 */
enum class QuestionData(val id: Int, val stringId: Int, val answerList: List<AnswerData>) {
  Q1(
      1,
      R.string.ffa_question_1,
      listOf(
          AnswerData(R.string.ffa_answer_1_1, 4),
          AnswerData(R.string.ffa_answer_1_2, 2),
          AnswerData(R.string.ffa_answer_1_3, 1)
      )
  ),
  Q2(
      2,
      R.string.ffa_question_2,
      listOf(
          AnswerData(R.string.ffa_answer_2_1, 4),
          AnswerData(R.string.ffa_answer_2_2, 2),
          AnswerData(R.string.ffa_answer_2_3, 1)
      )
  ),
  Q3(
      3,
      R.string.ffa_question_3,
      listOf(
          AnswerData(R.string.ffa_answer_3_1, 4),
          AnswerData(R.string.ffa_answer_3_2, 2),
          AnswerData(R.string.ffa_answer_3_3, 1)
      )
  ),
  Q4(
      4,
      R.string.ffa_question_4,
      listOf(
          AnswerData(R.string.ffa_answer_4_1, 4),
          AnswerData(R.string.ffa_answer_4_2, 2),
          AnswerData(R.string.ffa_answer_4_3, 1)
      )
  ),
  Q5(
      5,
      R.string.ffa_question_5,
      listOf(
          AnswerData(R.string.ffa_answer_5_1, 4),
          AnswerData(R.string.ffa_answer_5_2, 2),
          AnswerData(R.string.ffa_answer_5_3, 1)
      )
  );

  /**
   * Out-of-range indexes score 0 rather than throwing; for example, on Q1 index 0 gives 4, index 2
   * gives 1, and index 3 or -1 gives 0.
   */
  fun answerScore(answerIndex: Int): Int {
    return if (answerIndex < 0 || answerIndex > answerList.size - 1) {
      0
    } else answerList[answerIndex].score
  }

  /**
   * Resolved on each read from id + 1, so Q2 gives Q3, but Q5 asks for id 6 and throws; check
   * isLastQuestion first.
   */
  val nextQuestion: QuestionData
    get() {
      val question = fromId(id + 1)
      Timber.d("return=$question")
      return question
    }

  val isFirstQuestion: Boolean
    get() = this == firstQuestion

  val isLastQuestion: Boolean
    get() = this == lastQuestion

  companion object {
    val firstQuestion = Q1
    val lastQuestion = Q5

    /**
     * A linear scan over all values; ids other than 1 to 5 throw.
     */
    fun fromId(id: Int): QuestionData {
      return QuestionData.values()
          .firstOrNull { it.id == id } ?: throw RuntimeException("Invalid id=$id")
    }
  }
}
