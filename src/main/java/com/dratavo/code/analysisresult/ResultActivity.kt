/*
 * Shows the summary of one analysis batch and, once a cloud analysis succeeds, uploads its
 * diagnosis scores. onInit reads the batch id from the intent and asks ResultViewModel to load the
 * batch. On each emission it computes the batch, fills the image pager, progress list and overall
 * score, and for CMA and CNDP groups records each score in a per-mode DiagnosisValue list. A
 * CLOUD_ANALYSIS_SUCCESS broadcast then runs addHeaderBodyParam, which gets a token if none is
 * cached, builds paramHeader and paramBody, and calls setupObservers to add or update the server
 * record; a successful add or update leads to a save request that carries only that record's
 * analysis_id. paramHeader, paramBody, token, cloudBatchId and the three analysis ids are shared
 * state that these steps overwrite and read in that order.
 */
package com.dratavo.code.analysisresult

import android.os.Build
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.dratavo.code.R
import com.dratavo.code.analysisresult.pager.ImagePagerActivity
import com.dratavo.code.analysisresult.pager.ImagePagerAdapter
import com.dratavo.code.analysisresult.progressbar.ProgressBarResultListAdapter
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisValue
import com.dratavo.code.models.Status
import com.dratavo.code.models.ViewModelFactory
import com.dratavo.code.product.pager.ProductPagerActivity
import com.dratavo.code.utils.DateTimeUtil
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.Util
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class ResultActivity : BaseActivity() {

    /**
     * Replaced by a new adapter on every data emission in setupProgressBarAdapter.
     */
    private lateinit var progressAdapter: ProgressBarResultListAdapter
    /**
     * When true, the observer builds no diagnosis values and leaves cloudBatchId alone, and onInit
     * never shows the initial loading dialog.
     */
    private var isLaunchedFromHistory = false

    lateinit var resultViewModel: ResultViewModel
    /**
     * Stays -1 when the intent has no EXTRA_BATCH_ID, and is passed to fetchData as is.
     */
    private var batchId: Long = -1L

    /**
     * Server record ids, one per mode. A value of 0 makes setupObservers send an add request, and
     * any positive value makes it send an update. Each is set from the add response, and becomes 0
     * when the response has no analysis_id.
     */
    private var analysisDataIdFFA: Int = 0
    var analysisDataIdCMA: Int = 0
    var analysisDataIdCNDP: Int = 0
    /**
     * Empty until addHeaderBodyParam's first requestToken call. The cached value is then reused by
     * every later header, including the ones for the save requests.
     */
    private var token = ""
    private var computedAnalysisDataCount = 0

    // ! Cloud param header & body
    var cloudBatchId = -1

    /**
     * Stays FFA until the first data emission, so the product screen opened before then gets the
     * FFA id.
     */
    private var analysisGroup = AnalysisGroup.FFA

    /**
     * Starts as whatever SharedData holds and is replaced by each loaded batch after compute() has
     * run on it.
     */
    private var analysisBatchData: AnalysisBatchData = SharedData.analysisBatchData
    /**
     * Both maps are replaced with new ones by setParameterHeader, setParameterBody and the save
     * calls, so whatever a request needs must be written after the last replacement.
     * setupObservers writes analysis_id into paramBody after setParameterBody has built it.
     */
    var paramHeader: MutableMap<String, Any> = HashMap()
    var paramBody: MutableMap<String, Any> = HashMap()

    /**
     * Each list holds at most one entry per diagnosis name, because addDiagnosisValueList updates
     * a matching entry instead of adding a second one. In this class the observer fills only the
     * CMA and CNDP lists.
     */
    private var diagnosisValueListFFA: MutableList<DiagnosisValue> = ArrayList()
    private var diagnosisValueListCMA: MutableList<DiagnosisValue> = ArrayList()
    private var diagnosisValueListCNDP: MutableList<DiagnosisValue> = ArrayList()

    companion object {
        // Intent extra keys read in onInit.
        const val EXTRA_BATCH_ID = "EXTRA_BATCH_ID"
        const val EXTRA_LAUNCHED_FROM_HISTORY = "EXTRA_LAUNCHED_FROM_HISTORY"

        // Each DIAGNOSIS constant serves both as the lookup key in the diagnosis lists and as the
        // field name in the request body built by setParameterBody.
        const val DIAGNOSIS_MOISTURE_T = "moisture_t_value"
        const val DIAGNOSIS_MOISTURE_U = "moisture_u_value"
        const val DIAGNOSIS_SEBUM_T = "sebum_t_value"
        const val DIAGNOSIS_SEBUM_U = "sebum_u_value"
        const val DIAGNOSIS_PORES = "pores_value"
        const val DIAGNOSIS_WRINKLES = "wrinkles_value"
        const val DIAGNOSIS_IMPURITIES = "impurities_value"

        const val DIAGNOSIS_DARK_CIRCLE = "dark_circles_value"
        const val DIAGNOSIS_SENSITIVITY = "sensitivity_value"
        const val DIAGNOSIS_KERATIN = "keratin_value"
        const val DIAGNOSIS_SPOTS = "spots_value"

        const val TO_REVERSE_RADAR_POINTS = 100
    }

    /**
     * The failure action hides the loading dialog; the success action starts the upload of the
     * analysis data, whose request results hide it.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or null action leaves the empty string, which matches neither branch,
            // so the broadcast is ignored.
            var action = ""
            if (intent != null && intent.action != null) {
                action = intent.action.toString()
            }

            Timber.d("action=$action")
            if (action == "CLOUD_ANALYSIS_SUCCESS") {
                Timber.d("CLOUD_ANALYSIS_SUCCESS  = CLOUD_ANALYSIS_SUCCESS")
                // cloudBatchId and SharedData.appMode are read when the broadcast arrives. If it
                // comes before the observer has set cloudBatchId, the header's batch_id is -1.
                addHeaderBodyParam(cloudBatchId, SharedData.appMode)
            } else if (action == "CLOUD_ANALYSIS_FAILED") {
                Timber.d("action=$action")
                hideLoadingDialog()

            }
        }
    }

    override fun onInit() {
        this.findViewById<TextView>(R.id.txtTitle).text =
            resources.getString(R.string.result_summary)

        val intentFilter = IntentFilter()
        intentFilter.addAction("CLOUD_ANALYSIS_SUCCESS")
        intentFilter.addAction("CLOUD_ANALYSIS_FAILED")
        // Registered here and unregistered in onDestroy; the two calls must stay paired so the
        // receiver is not leaked or unregistered twice.
        // From Android 13 a receiver registered at runtime must say whether it is exported; the app's own
        // broadcasts reach it either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadcastReceiver, intentFilter)
        }

        // These extras are read after the receiver is registered, so a broadcast that arrives this
        // early still runs with batchId unset.
        batchId = intent.getLongExtra(EXTRA_BATCH_ID, -1L)
        isLaunchedFromHistory = intent.getBooleanExtra(EXTRA_LAUNCHED_FROM_HISTORY, false)
        Timber.d("batchId == " + batchId)

        // Kept invisible until setupProgressBarAdapter makes it visible, so the summary appears
        // only after a batch is loaded.
        findViewById<NestedScrollView>(R.id.layoutResultNew).visibility = View.INVISIBLE

        resultViewModel =
            ViewModelProvider(
                this,
                ViewModelFactory(ApiHelper(RetrofitBuilder.apiService))
            ).get(ResultViewModel::class.java)
        // The observer below runs again for every value the LiveData emits, and each run repeats
        // all of its setup.
        resultViewModel.fetchData(batchId)
        resultViewModel.data.observe(this) {

            // Runs before the assignment below, so it logs the batch that SharedData held before
            // this emission.
            Timber.d("batchId=${SharedData.analysisBatchData.analysisBatch.id}, cloudBatchId=${SharedData.analysisBatchData.analysisBatch.cloudId}" +
                    ", frontImagePath=${SharedData.analysisBatchData.analysisBatch.frontImagePath}")

            // The loaded batch is stored globally here, while shareResults reads it back from
            // resultViewModel.data.
            SharedData.analysisBatchData = it
            analysisGroup = it.analysisGroup

            // Setup profile image
            var profileImageView: CircleImageView? = findViewById(R.id.imgProfile)
            // The !! throws if the layout has no imgProfile view.
            Glide.with(this)
                .load(it.analysisBatch.frontImagePath)
                .into(profileImageView!!)

            // Runs before the batch is stored in analysisBatchData and before the pager, the
            // adjusted scores and the progress list read its computed lists.
            it.compute() // ! important

            analysisBatchData = it

            // Setup view pager images
            initViewPagerResult()
            Timber.d("DIAGNOSIS_DARK_CIRCLE = " + analysisBatchData.darkCircleFFA)
            Timber.d("DIAGNOSIS_WRINKLES = " + analysisBatchData.wrinkleFFA)
            Timber.d("DIAGNOSIS_PORES = " + analysisBatchData.poreFFA)

            // Only CMA and CNDP build diagnosis values. CNDP also sends sensitivity and spots and
            // uses its own wrinkle, pore and spot scores, while FFA and any other group leave the
            // lists and cloudBatchId unchanged.
            when (analysisGroup) {
                AnalysisGroup.CMA -> {
                    // History launches show the stored result only, so no scores are queued for
                    // upload.
                    if (isLaunchedFromHistory == false) {
                        addDiagnosisValueList(
                            DIAGNOSIS_MOISTURE_T,
                            analysisBatchData.hydrationT.adjustedScore,
                            AppMode.CMA
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_MOISTURE_U,
                            analysisBatchData.hydrationU.adjustedScore,
                            AppMode.CMA
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_SEBUM_T,
                            analysisBatchData.sebumT.adjustedScore,
                            AppMode.CMA
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_SEBUM_U,
                            analysisBatchData.sebumU.adjustedScore,
                            AppMode.CMA
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_IMPURITIES,
                            analysisBatchData.impurity.adjustedScore,
                            AppMode.CMA
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_WRINKLES,
                            analysisBatchData.wrinkleCMA.adjustedScore,
                            AppMode.CMA
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_PORES,
                            analysisBatchData.poreCMA.adjustedScore,
                            AppMode.CMA
                        )
                        // This sets the batch_id that the success broadcast and the save requests
                        // send. Until this line runs, cloudBatchId is -1.
                        cloudBatchId = analysisBatchData.analysisBatch.cloudId
                    }
                }
                AnalysisGroup.CNDP -> {
                    if (isLaunchedFromHistory == false) {
                        addDiagnosisValueList(
                            DIAGNOSIS_MOISTURE_T,
                            analysisBatchData.hydrationT.adjustedScore,
                            AppMode.CNDP
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_MOISTURE_U,
                            analysisBatchData.hydrationU.adjustedScore,
                            AppMode.CNDP
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_SEBUM_T,
                            analysisBatchData.sebumT.adjustedScore,
                            AppMode.CNDP
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_SEBUM_U,
                            analysisBatchData.sebumU.adjustedScore,
                            AppMode.CNDP
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_IMPURITIES,
                            analysisBatchData.impurity.adjustedScore,
                            AppMode.CNDP
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_WRINKLES,
                            analysisBatchData.wrinkleCNDP.adjustedScore,
                            AppMode.CNDP
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_PORES,
                            analysisBatchData.poreCNDP.adjustedScore,
                            AppMode.CNDP
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_SENSITIVITY,
                            analysisBatchData.sensitivity.adjustedScore,
                            AppMode.CNDP
                        )

                        addDiagnosisValueList(
                            DIAGNOSIS_SPOTS,
                            analysisBatchData.spotCNDP.adjustedScore,
                            AppMode.CNDP
                        )

                        cloudBatchId = analysisBatchData.analysisBatch.cloudId
                    }
                }
                else -> {
                }
            }

            // ! Create the progress bar graph adapter (listView)
            setupProgressBarAdapter()

            // !Setup overall score
            findViewById<TextView>(R.id.txtScore).text = it.overallScore.toString()

            // ! Set computed count
            computedAnalysisDataCount = it.analysisEntryList.size
        }

        // ! Btn product recommendation
        this.findViewById<Button>(R.id.btnProductRecommendation).setOnClickListener {
            // Opens the product screen for the current analysisGroup.
            startProductActivity()
        }

        // ! Btn share results
        this.findViewById<Button>(R.id.btnShareResults).setOnClickListener {
            // Starts the loading dialog on the main thread, collects the images on IO, because
            // shareResults decodes files and blocks on image downloads, then returns to the main
            // thread to hide the dialog and open the chooser.
            CoroutineScope(Dispatchers.Main).launch {
                showLoadingDialog()
                val uriList = withContext(Dispatchers.IO) {
                    shareResults()
                }

                hideLoadingDialog()

                // All URIs go in one ACTION_SEND_MULTIPLE intent, and an empty list still opens
                // the chooser.
                val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                shareIntent.type = "image/*"

                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_results)))
            }
        }

        // ! Btn individual result
        this.findViewById<Button>(R.id.btnIndividualResults).setOnClickListener {
            val intent = Intent(this, ImagePagerActivity::class.java)
            // The individual results open on the type of the summary page in view.
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            // The adapter is only set by initViewPagerResult, which runs in the data observer.
            // Tapping before the first emission finds a null adapter, and the cast throws.
            intent.putExtra(ImagePagerActivity.EXTRA_ANALYSIS_TYPE, (viewPager.adapter as ImagePagerAdapter).getAnalysisType(viewPager.currentItem).id)
            startActivity(intent)
        }

        // The dialog is shown only for a professional, non-history run whose cloud responses are
        // still pending. The broadcast receiver or the upload results hide it later.
        if (isLaunchedFromHistory == false &&
            SharedData.appMode.isProfessional && CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError() == false
        ) {
            showLoadingDialog()
        }
    }

    private fun initViewPagerResult() {

        // A new adapter is made on each emission. The current page becomes the index of the first
        // PORE entry in computedNoHydrationAnalysisEntryList, and when there is none,
        // indexOf(null) gives -1, which ViewPager treats as the first page.
        var adapter = ImagePagerAdapter(this)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        // ?now set current item for highlight
        findViewById<ViewPager>(R.id.viewPager).currentItem =
            analysisBatchData.computedNoHydrationAnalysisEntryList
                .indexOf(analysisBatchData.computedNoHydrationAnalysisEntryList.find { it.analysisType == AnalysisType.PORE })
        // ?set view pager

        findViewById<CirclePageIndicator>(R.id.circlePageIndicator).setViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    override fun onGetContentViewResource(): Int {
        // Layout used for this screen.
        return R.layout.results_activity_new;
    }

    /**
     * Share Results images: collects the original facial images and the analyzed images
     * and returns their uris.
     */
    internal fun shareResults(): ArrayList<Uri> {
        Timber.d(" ")

        // URIs are collected in order: original facial images first, then analyzed images in the
        // order of the computed entries.
        val uriList = arrayListOf<Uri>()

        // !Get the images from original facial Image and each AnalysisEntry
        val analysisBatchData = resultViewModel.data.value!!

        for (faceImagePath in analysisBatchData.facialImagePaths) { // Original facial images
            // Empty paths are skipped, and so is any file that fails to decode or yields no URI.
            if (TextUtils.isEmpty(faceImagePath) == false) {
                // The decoded bitmap is recycled right after its URI is made, so it must not be
                // used past getImageUri. A missing or unreadable file decodes to null and gets no URI.
                val bitmap = BitmapFactory.decodeFile(faceImagePath)
                val imageUri = bitmap?.let { Util.getImageUri(this, it) }
                bitmap?.recycle()
                Timber.d("imagePath=$faceImagePath")
                Timber.d("imageUri=$imageUri")

                if (imageUri != null) {
                    uriList.add(imageUri)
                }
            }
        }

        // For each computed entry, every stored entry of the same analysis type with a non-empty
        // analyzedImagePath is fetched through the URL built by Constants.getImageUrl.
        for (analysisEntry in analysisBatchData.computedAnalysisEntryList) {
            Timber.d("analysisType=${analysisEntry.analysisType}")
            val analysisEntryList = analysisBatchData.getAnalysisEntryList(analysisEntry.analysisType)
            val listImage = analysisEntryList.filter { it.analyzedImagePath.isNotEmpty() }

            for (analyzedImage in listImage) { // Analyzed results images
                var imagePath = Constants.getImageUrl(analyzedImage.analyzedImagePath)

                Timber.d("imagePath=$imagePath")

                try {
                    // Glide's get() blocks until the full-size image loads, so this must run off
                    // the main thread. Any failure is logged, and only that image is skipped.
                    val bitmap = Glide.with(this)
                        .asBitmap()
                        .load(imagePath)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get()

                    // A null URI is dropped, so the share list holds only images that produced
                    // one.
                    val imageUri = Util.getImageUri(this, bitmap)
                    Timber.d("imageUri=$imageUri")

                    if (imageUri != null) {
                        uriList.add(imageUri)
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
        return uriList
    }

    /**
     * Get bitmap image from URL
     */
    fun getBitmapFromURL(src: String?): Bitmap? {
        // Opens the connection and reads the stream on the calling thread, so it must not run on
        // the main thread. An IOException is logged and yields null.
        return try {
            val url = URL(src)
            val connection: HttpURLConnection =
                url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input: InputStream = connection.inputStream
            BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            Timber.e(e)
            null
        }
    }

    /**
     * Setup progress bar adapter
     */
    private fun setupProgressBarAdapter() {
        // Lists the batch's computed entries as progress rows.
        progressAdapter = ProgressBarResultListAdapter(this@ResultActivity)
        findViewById<ListView>(R.id.listViewProgressBars).adapter = progressAdapter
        progressAdapter.setData(analysisBatchData.computedAnalysisEntryList)
        // Runs after setData so that the list height is worked out from the rows just set.
        Util.setListViewHeightBasedOnChildren(findViewById<ListView>(R.id.listViewProgressBars))

        // The summary becomes visible here, and a scroll back to the top is posted 500 ms later.
        findViewById<NestedScrollView>(R.id.layoutResultNew).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.layoutResultNew).postDelayed(Runnable {
            findViewById<NestedScrollView>(R.id.layoutResultNew).scrollTo(0, 0)
        }, 500)
    }

    /**
     * Start the product recommendation activity
     */
    private fun startProductActivity() {

        val intent = Intent(this@ResultActivity, ProductPagerActivity::class.java)
        // The group is passed by id, so the product screen shows recommendations for the group of
        // the loaded batch.
        intent.putExtra(ProductPagerActivity.EXTRA_ANALYSIS_GROUP, analysisGroup.id)
        startActivity(intent)
    }

    internal fun setParameterHeader(token: String, batchID: Int) {
        // The header holds the cached token and, from every caller in this class, either the
        // batchID passed in by the broadcast or cloudBatchId.
        paramHeader = HashMap()
        paramHeader["access_token"] = token
        paramHeader["batch_id"] = batchID
    }

    internal fun setParameterBody(appMode: AppMode?) {
        // Built from the diagnosis list of the given mode. A null mode or any other mode leaves
        // the list empty.
        paramBody = HashMap()
        var diagnosisValueList: MutableList<DiagnosisValue> = ArrayList()
        if (appMode == AppMode.FREE) {
            diagnosisValueList = diagnosisValueListFFA
        } else if (appMode == AppMode.CMA) {
            diagnosisValueList = diagnosisValueListCMA
        } else if (appMode == AppMode.CNDP) {
            diagnosisValueList = diagnosisValueListCNDP
        }

        Timber.d("diagnosisValueList = " + Gson().toJson(diagnosisValueList))
        for (value in diagnosisValueList) {
            // Negative scores are skipped. Each mode then accepts only its own names: 7 for CMA, 4
            // for FREE (pores, wrinkles, dark circles, spots) and 9 for CNDP, and no mode accepts
            // keratin. For example, a CMA list with pores 72, sensitivity 40 and wrinkles -1 adds
            // only pores_value=72.
            if (value.diagnosisValue >= 0) {
                if (appMode == AppMode.CMA) {
                    if (value.parameterName == DIAGNOSIS_MOISTURE_T ||
                        value.parameterName == DIAGNOSIS_MOISTURE_U ||
                        value.parameterName == DIAGNOSIS_SEBUM_U ||
                        value.parameterName == DIAGNOSIS_SEBUM_T ||
                        value.parameterName == DIAGNOSIS_PORES ||
                        value.parameterName == DIAGNOSIS_WRINKLES ||
                        value.parameterName == DIAGNOSIS_IMPURITIES
                    ) {
                        paramBody[value.parameterName] = value.diagnosisValue
                    }
                } else if (appMode == AppMode.FREE) {
                    if (value.parameterName == DIAGNOSIS_PORES
                        || value.parameterName == DIAGNOSIS_WRINKLES
                        || value.parameterName == DIAGNOSIS_DARK_CIRCLE
                        || value.parameterName == DIAGNOSIS_SPOTS) {
                        paramBody[value.parameterName] = value.diagnosisValue
                    }
                } else if (appMode == AppMode.CNDP) {
                    if (value.parameterName == DIAGNOSIS_MOISTURE_T ||
                        value.parameterName == DIAGNOSIS_MOISTURE_U ||
                        value.parameterName == DIAGNOSIS_SEBUM_U ||
                        value.parameterName == DIAGNOSIS_SEBUM_T ||
                        value.parameterName == DIAGNOSIS_PORES ||
                        value.parameterName == DIAGNOSIS_WRINKLES ||
                        value.parameterName == DIAGNOSIS_IMPURITIES ||
                        value.parameterName == DIAGNOSIS_SPOTS ||
                        value.parameterName == DIAGNOSIS_SENSITIVITY
                    ) {
                        paramBody[value.parameterName] = value.diagnosisValue
                    }
                }

            }

            // The shared fields below are written inside the loop, so every entry writes the same
            // values again, and an empty list leaves paramBody with none of them.
            var temperature = SharedData.weatherData.temperature
            // Weather values at or below zero become 1.0, and a UV index below 1 becomes 1. For
            // example, a temperature of -3.5, humidity 0 and uvIndex 0 are sent as 1.0, 1.0 and 1.
            if (SharedData.weatherData.temperature <= 0) {
                temperature = 1.0
            }
            var humidity = SharedData.weatherData.humidity
            if (SharedData.weatherData.humidity <= 0) {
                humidity = 1.0
            }
            var uvIndex = SharedData.weatherData.uvIndex
            if (SharedData.weatherData.uvIndex < 1) {
                uvIndex = 1
            }
            paramBody["customer_id"] = SharedData.customer.crmId
            // Date and time go as two separate fields, each formatted by DateTimeUtil with its own
            // pattern string.
            paramBody["date"] = DateTimeUtil.getCurrentDate("yyyyMMdd")
            paramBody["time"] = DateTimeUtil.getCurrentDate("HHmmss")
            paramBody["temperature"] = temperature
            paramBody["humidity"] = humidity
            paramBody["uv_index"] = uvIndex
            paramBody["comments"] = ""
        }
    }

    /**
     * Adds or updates one score in the given mode's list. Calling it with (DIAGNOSIS_PORES, 72,
     * CMA) and then (DIAGNOSIS_PORES, 65, CMA) leaves one CMA entry holding 65, because the second
     * call finds the entry by its diagnosis name and returns after the update.
     */
    fun addDiagnosisValueList(
        diagnosisType: String,
        valueResult: Int,
        appMode: AppMode
    ) {
        try {
            Timber.d("addDiagnosisValueList:$diagnosisType, value: $valueResult")
            // Entries are matched on their diagnosis field, not on parameterName.
            if (appMode == AppMode.FREE) {
                for (value in diagnosisValueListFFA) {
                    if (value.diagnosis == diagnosisType) {
                        value.diagnosisValue = valueResult
                        return
                    }
                }
            } else if (appMode == AppMode.CMA) {
                for (value in diagnosisValueListCMA) {
                    if (value.diagnosis == diagnosisType) {
                        value.diagnosisValue = valueResult
                        return
                    }
                }
            } else if (appMode == AppMode.CNDP) {
                for (value in diagnosisValueListCNDP) {
                    if (value.diagnosis == diagnosisType) {
                        value.diagnosisValue = valueResult
                        return
                    }
                }
            }

            val diagnosisValue = DiagnosisValue()
            diagnosisValue.diagnosis = diagnosisType
            // The record id is copied from the current field when the entry is created and never
            // changes later, because updates only change diagnosisValue. An entry created before
            // the add response arrives keeps 0.
            diagnosisValue.diagnosisAnalysisId = if (appMode == AppMode.CMA) analysisDataIdCMA else (if (appMode == AppMode.CNDP) analysisDataIdCNDP else analysisDataIdFFA)
            diagnosisValue.diagnosisValue = valueResult
            Timber.d("addDiagnosisValueListfalse:$diagnosisType, value: $valueResult")
            // Each mapped name becomes its own parameterName. DIAGNOSIS_KERATIN has no branch
            // here, so its parameterName is left unset, and setParameterBody never sends it.
            when (diagnosisType) {
                DIAGNOSIS_DARK_CIRCLE -> diagnosisValue.parameterName = DIAGNOSIS_DARK_CIRCLE
                DIAGNOSIS_MOISTURE_T -> diagnosisValue.parameterName = DIAGNOSIS_MOISTURE_T
                DIAGNOSIS_MOISTURE_U -> diagnosisValue.parameterName = DIAGNOSIS_MOISTURE_U
                DIAGNOSIS_SPOTS -> diagnosisValue.parameterName = DIAGNOSIS_SPOTS
                DIAGNOSIS_SENSITIVITY -> diagnosisValue.parameterName = DIAGNOSIS_SENSITIVITY
                DIAGNOSIS_SEBUM_U -> diagnosisValue.parameterName = DIAGNOSIS_SEBUM_U
                DIAGNOSIS_SEBUM_T -> diagnosisValue.parameterName = DIAGNOSIS_SEBUM_T
                DIAGNOSIS_WRINKLES -> diagnosisValue.parameterName = DIAGNOSIS_WRINKLES
                DIAGNOSIS_PORES -> diagnosisValue.parameterName = DIAGNOSIS_PORES
                DIAGNOSIS_IMPURITIES -> diagnosisValue.parameterName = DIAGNOSIS_IMPURITIES
            }

            // An AppMode other than FREE, CMA or CNDP adds nothing. Any exception in this method
            // is swallowed, and the list keeps whatever state it had reached.
            if (appMode == AppMode.FREE) {
                diagnosisValueListFFA.add(diagnosisValue)
            } else if (appMode == AppMode.CMA) {
                diagnosisValueListCMA.add(diagnosisValue)
            } else if (appMode == AppMode.CNDP) {
                diagnosisValueListCNDP.add(diagnosisValue)
            }
        } catch (e: Exception) {
            // ignored
        }
    }

    /**
     * The token is fetched on IO only while the cached one is empty. The header and body are then
     * built on the main thread before setupObservers runs, because setupObservers reads both maps
     * and adds analysis_id to the body.
     */
    private fun addHeaderBodyParam(batchID: Int, appMode: AppMode) {
        Timber.d("appMode = " + appMode)
        CoroutineScope(Dispatchers.IO).launch {
            if (TextUtils.isEmpty(token)) {
                token = requestToken()
            }
            withContext(Dispatchers.Main) {
                setParameterHeader(token, batchID)
                setParameterBody(appMode)
                setupObservers(appMode)
            }
        }
    }

    /**
     * For each mode, a positive record id sends an update with analysis_id added to the body, and
     * 0 sends an add. A successful add stores the returned id, so the next success broadcast
     * updates the same record. For example, an add that returns 815 sets analysisDataIdCMA to 815,
     * and the next run sends an update with analysis_id 815.
     */
    internal fun setupObservers(appMode: AppMode?) {
        Timber.d("analysisDataIdFFA = " + analysisDataIdFFA)
        Timber.d("analysisDataIdCMA = " + analysisDataIdCMA)
        Timber.d("analysisDataIdCNDP = " + analysisDataIdCNDP)
        if (appMode == AppMode.FREE) {
            // Each call observes a new LiveData from the ViewModel, tied to this activity's
            // lifecycle.
            if (analysisDataIdFFA > 0) {
                // ! Update analysis data
                paramBody["analysis_id"] = analysisDataIdFFA

                // After a successful update, the FFA save request goes out. An error shows the
                // message as a toast.
                resultViewModel.updateFFAAnalysisData(paramHeader, paramBody)
                    .observe(this) { resource ->
                        resource?.let { res ->
                            when (res.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    saveFFAAnalysis()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(
                                        this,
                                        resource.message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                                else -> {

                                }
                            }
                        }
                    }
            } else {
                // After a successful add, the FFA id is stored before saveFFAAnalysis reads it.
                resultViewModel.addFFAAnalysisData(paramHeader, paramBody)
                    .observe(this) { resource ->
                        resource?.let { res ->
                            when (res.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    // The id falls back to 0 if the response, its body or its
                                    // analysis_id is null, so the next run adds a new record
                                    // instead of updating.
                                    analysisDataIdFFA =
                                        resource.data
                                            ?.body()?.body?.analysis_id ?: 0

                                    // ! Save analysis data
                                    saveFFAAnalysis()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(
                                        this,
                                        resource.message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                                else -> {

                                }
                            }
                        }
                    }
            }
        } else if (appMode == AppMode.CMA) {
            if (analysisDataIdCMA > 0) {
                // ! Update analysis data
                paramBody["analysis_id"] = analysisDataIdCMA

                // After a successful CMA update, saveAnalysisData is called. It picks the save
                // request from SharedData.appMode, not from the appMode argument.
                resultViewModel.updateCMASkinAnalysisData(paramHeader, paramBody)
                    .observe(this) { resource ->
                        resource?.let { res ->
                            when (res.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    saveAnalysisData()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(
                                        this,
                                        resource.message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                                else -> {

                                }
                            }
                        }
                    }
            } else {
                // The CMA id must be stored before saveAnalysisData, which puts it in the save
                // body.
                resultViewModel.addCMASkinAnalysisData(paramHeader, paramBody)
                    .observe(this) { resource ->
                        resource?.let { res ->
                            when (res.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    analysisDataIdCMA =
                                        resource.data
                                            ?.body()?.body?.analysis_id ?: 0

                                    // ! Save analysis data
                                    saveAnalysisData()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(
                                        this,
                                        resource.message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                                else -> {

                                }
                            }
                        }
                    }
            }
        } else if (appMode == AppMode.CNDP) {
            if (analysisDataIdCNDP > 0) {
                // ! Update analysis data
                paramBody["analysis_id"] = analysisDataIdCNDP

                // In the CNDP update path, an error only hides the dialog and shows no toast.
                resultViewModel.updateCNDPSkinAnalysisData(paramHeader, paramBody)
                    .observe(this) { resource ->
                        resource?.let { res ->
                            when (res.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    saveAnalysisData()
                                }
                                Status.ERROR ->
                                    hideLoadingDialog()
                                Status.LOADING -> showLoadingDialog(true)
                                else -> {

                                }
                            }
                        }
                    }
            } else {
                // The CNDP id must be stored before saveAnalysisData, which sends it as
                // analysis_id.
                resultViewModel.addCNDPSkinAnalysisData(paramHeader, paramBody)
                    .observe(this) { resource ->
                        resource?.let { res ->
                            when (res.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    analysisDataIdCNDP =
                                        resource.data
                                            ?.body()?.body?.analysis_id ?: 0

                                    // ! Save analysis data
                                    saveAnalysisData()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(
                                        this,
                                        resource.message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                                else -> {

                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Launches on IO but switches straight back to the main thread, so the requests are made and
     * observed on the main thread.
     */
    private fun saveAnalysisData() {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                // The save request is chosen from SharedData.appMode at this moment, and FREE
                // falls through to saveFFAAnalysis.
                val appMode: AppMode = SharedData.appMode

                if (appMode == AppMode.CMA) {
                    // Both maps are replaced, so the save body carries only analysis_id, and the
                    // scores and weather fields built by setParameterBody are gone until the next
                    // broadcast rebuilds them.
                    setParameterHeader(token, cloudBatchId)
                    paramBody = HashMap()
                    paramBody["analysis_id"] = analysisDataIdCMA
                    resultViewModel.saveCMASkinAnalysisData(
                        paramHeader,
                        paramBody
                    ).observe(this@ResultActivity) { resource ->
                        resource?.let { res ->
                            when (res.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                                else -> {

                                }
                            }
                        }
                    }
                } else if (appMode == AppMode.CNDP) {
                    setParameterHeader(token, cloudBatchId)
                    paramBody = HashMap()
                    // The CNDP save sends the id stored by the add response or used by the update.
                    paramBody["analysis_id"] = analysisDataIdCNDP
                    resultViewModel.saveCNDPSkinAnalysisData(
                        paramHeader,
                        paramBody
                    ).observe(
                        this@ResultActivity
                    ) { resource ->
                        resource?.let { res ->
                            when (res.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                                else -> {

                                }
                            }
                        }
                    }
                } else if (appMode == AppMode.FREE) {
                    saveFFAAnalysis()
                }
            }

        }
    }

    /**
     * Sends the FFA save with the cached token, cloudBatchId and only analysis_id, replacing
     * paramBody just as saveAnalysisData does.
     */
    internal fun saveFFAAnalysis() {
        setParameterHeader(token, cloudBatchId)
        paramBody = HashMap()
        paramBody["analysis_id"] = analysisDataIdFFA
        // Success and error both only hide the loading dialog, so a failed save shows no message.
        resultViewModel.saveFFAAnalysisData(paramHeader, paramBody).observe(
            this
        ) { resource ->
            resource?.let { res ->
                when (res.status) {
                    Status.SUCCESS -> {
                        hideLoadingDialog()
                    }
                    Status.ERROR -> {
                        hideLoadingDialog()

                    }
                    Status.LOADING -> showLoadingDialog(true)
                    else -> {

                    }
                }
            }
        }
    }
}
