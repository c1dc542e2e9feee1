/*
 * Runs a skin health questionnaire one question at a time, starting at QuestionData.Q1 and
 * following each question's nextQuestion link, with three radio buttons as the answers. Each tap
 * adds that answer's score to totalScore and moves to the next question. After the last answer,
 * the score is stored on SharedData.analysisBatch and passed to the view model. ResultActivity
 * opens at once if the cloud analysis is already finished or in error; otherwise a loading dialog
 * shows until onCloudAnalysisComplete fires. The isQuestionnaireComplete flag is shared by these
 * paths: it blocks further answers and makes the completion callback wait for the questionnaire.
 */
package com.dratavo.code.ffaanalysis

import android.content.Intent
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.models.QuestionData
import com.dratavo.code.models.ViewModelFactory
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import timber.log.Timber

class QuestionnaireActivity : NetworkConnectionActivity() {

    /**
     * Sum of the scores of the answers given so far; it is read only once, when the last question
     * has been answered.
     */
    private var totalScore = 0
    /**
     * Set once the last question is answered; processAnswer and onCloudAnalysisComplete both
     * depend on it.
     */
    private var isQuestionnaireComplete = false
    var currentQuestion = QuestionData.Q1

    private lateinit var analysisViewModel: AnalysisViewModel

    override fun onGetContentViewResource(): Int {
        return R.layout.questionnaire_activity
    }

    override fun onInit() {
        super.onInit()

        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.skin_health_questionnaire)
        analysisViewModel = ViewModelProvider(this, ViewModelFactory(ApiHelper(RetrofitBuilder.apiService)))[AnalysisViewModel::class.java]

        // Fills the views for Q1 before any button can be tapped.
        displayQuestion()

        // Button indexes 0 to 2 match the answerList positions whose text displayQuestion puts on
        // the same buttons.
        findViewById<RadioButton>(R.id.btnAnswer1).setOnClickListener { processAnswer(0) }
        findViewById<RadioButton>(R.id.btnAnswer2).setOnClickListener { processAnswer(1) }
        findViewById<RadioButton>(R.id.btnAnswer3).setOnClickListener { processAnswer(2) }
    }


    private fun displayQuestion() {
        // Counter shown as two-digit current/last, e.g. question id 3 of 10 gives "03/10".
        findViewById<TextView>(R.id.txtNumber).text = "${String.format("%02d", currentQuestion.id)}/${String.format("%02d", QuestionData.lastQuestion.id)}"
        findViewById<TextView>(R.id.txtQuestion).text = resources.getString(currentQuestion.stringId)
        // Expects every question to have at least three answers, one per button.
        findViewById<RadioButton>(R.id.btnAnswer1).text = resources.getString(currentQuestion.answerList[0].stringId)
        findViewById<RadioButton>(R.id.btnAnswer2).text = resources.getString(currentQuestion.answerList[1].stringId)
        findViewById<RadioButton>(R.id.btnAnswer3).text = resources.getString(currentQuestion.answerList[2].stringId)
    }

    private fun processAnswer(answerIndex: Int) {
        // Taps after the last answer are ignored, so the score cannot grow and the analysis cannot
        // start twice.
        if (isQuestionnaireComplete) return
        val answerScore = currentQuestion.answerScore(answerIndex)
        totalScore += answerScore
        Timber.d("currentQuestion=${currentQuestion.id}, answerIndex=$answerIndex, answerScore=$answerScore, totalScore=$totalScore")
        setNextQuestion()
    }

    private fun setNextQuestion() {
        // The last question does not advance; it ends the questionnaire and starts the result step
        // instead.
        if (currentQuestion.isLastQuestion) {
            isQuestionnaireComplete = true
            doAnalyze()
            return
        }

        currentQuestion = currentQuestion.nextQuestion
        displayQuestion()
    }

    private fun doAnalyze() {
        Timber.d(" ")

        // The score goes onto the shared batch before the update call, so the batch handed to the
        // view model carries it.
        SharedData.analysisBatch.questionnaireScore = totalScore
        analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)

        // Set before the cloud check so that if the results are not ready yet, the later
        // onCloudAnalysisComplete sees a finished questionnaire and opens them.
        isQuestionnaireComplete = true
        if (CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError()) {
            Timber.d("isAllResponseReceivedOrProfAnalysisInError = ${CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError()}")
            showResults()
        }
        else {
            Timber.d("Waiting for cloud analysis to complete at onCloudAnalysisComplete().")
            showLoadingDialog()
        }
    }

    /**
     * If the cloud finishes while questions remain, nothing happens here; doAnalyze finds the
     * responses ready when the last answer is given.
     */
    override fun onCloudAnalysisComplete() {
        Timber.d(" ")
        Timber.d("onCloudAnalysisComplete = ${isQuestionnaireComplete}")
        if (isQuestionnaireComplete) {
            hideLoadingDialog()
            showResults()
        }
    }

    private fun showResults() {
        val intent = Intent(this, ResultActivity::class.java)
        // The result screen gets the batch id under "EXTRA_BATCH_ID"; finish drops the
        // questionnaire from the back stack.
        intent.putExtra("EXTRA_BATCH_ID", SharedData.analysisBatch.id)
        startActivity(intent)
        finish()
    }
}
