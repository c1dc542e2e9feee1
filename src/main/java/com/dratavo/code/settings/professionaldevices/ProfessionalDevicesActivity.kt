/*
 * Shows the professional devices one group at a time in a swipeable pager with a page indicator.
 * Each call to loadAdDevice fills deviceAdList with two pages for the current DeviceStep, sets the
 * header name, then binds a fresh ProfessionalDevicesAdapter to the pager. The step moves forward
 * after the first two groups; on the last group the next button is disabled, so no later step is
 * requested. onInit runs the first load, each next click repeats it, and the other two buttons
 * open external web pages.
 */
package com.dratavo.code.settings.professionaldevices

import android.content.Intent
import android.net.Uri
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import kotlinx.android.synthetic.main.professional_devices_activity.*
import timber.log.Timber

class ProfessionalDevicesActivity: BaseActivity() {

    //<editor-fold desc="Member">
    private val deviceAdList: MutableList<DeviceAdData>
    /**
     * Replaced on every loadAdDevice call, so it is only set once onInit has run the first load.
     */
    private lateinit var adapter: ProfessionalDevicesAdapter
    private var currentDeviceStep: DeviceStep
    //</editor-fold>


    init {
        deviceAdList = mutableListOf()
        // Starting group; the first load in onInit shows it and moves the step on to STEP_2_CND.
        currentDeviceStep = DeviceStep.STEP_1_CMA
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.professional_devices_activity
    }

    override fun onInit() {
        txtTitle.text = resources.getString(R.string.professional_devices)

        loadAdDevice()

        // Each click shows the group currentDeviceStep points at, so two clicks after the initial
        // load reach the last group.
        btnNextDevice.setOnClickListener {
            loadAdDevice()
        }

        btnLearnMore.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/full-facial-analysis-myskin-choice"))
            startActivity(browserIntent)
        }

        btnUpgrade.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/contact-us"))
            startActivity(browserIntent)
        }
    }

    private fun loadAdDevice() {
        val cmaAd = DeviceAdData(R.string.dermopico, R.drawable.cma, R.string.dermopico_skin_analyzer, R.string.device_description)
        val cmaAppAd = DeviceAdData(R.string.dermopico, R.drawable.app_myskin, R.string.myskin_choice_cma, R.string.device_description)
        val cndAd = DeviceAdData(R.string.dermosmart, R.drawable.cndp, R.string.smart_myskin_analyzer, R.string.device_description)
        val cndAppAd = DeviceAdData(R.string.dermosmart, R.drawable.app_myskin, R.string.myskin_choice_cnd, R.string.device_description)
        val wayskinAd = DeviceAdData(R.string.wayskin, R.drawable.wayskin, R.string.wayskin_device, R.string.device_description)
        val wayskinAppAd = DeviceAdData(R.string.wayskin, R.drawable.app_wayskin, R.string.myskin_choice_wayskin, R.string.device_description)


        // Cleared first so the list holds only the current group's two pages; the adapter reads
        // this same list.
        deviceAdList.clear()
        when (currentDeviceStep) {
            DeviceStep.STEP_1_CMA -> {
                txtDeviceName.text = getString(cmaAd.deviceType)
                deviceAdList.add(cmaAd)
                deviceAdList.add(cmaAppAd)
                // Advanced after filling, e.g. the first call shows the CMA pages and leaves
                // STEP_2_CND for the next click.
                currentDeviceStep = currentDeviceStep.getNextStep()
            }
            DeviceStep.STEP_2_CND -> {
                txtDeviceName.text = getString(cndAd.deviceType)
                deviceAdList.add(cndAd)
                deviceAdList.add(cndAppAd)
                currentDeviceStep = currentDeviceStep.getNextStep()
            }
            DeviceStep.STEP_3_WAYSKIN -> {
                txtDeviceName.text = getString(wayskinAd.deviceType)
                deviceAdList.add(wayskinAd)
                deviceAdList.add(wayskinAppAd)
                // The step is not advanced here because fromOrdinal(3) would throw; disabling the
                // button ends the sequence instead.
                btnNextDevice.isEnabled = false
            }
            else -> {}
        }


        // A new adapter makes the pager re-read the page count and contents, and the indicator is
        // re-attached to match.
        adapter = ProfessionalDevicesAdapter(this, deviceAdList)
        pagerDevice.adapter = adapter
        circlePageIndicator.setViewPager(pagerDevice)
    }



    private enum class DeviceStep {
        STEP_1_CMA,
        STEP_2_CND,
        STEP_3_WAYSKIN;

        fun getNextStep(): DeviceStep {
            // Uses the next ordinal, e.g. STEP_2_CND (1) gives 2, which is STEP_3_WAYSKIN.
            val result = fromOrdinal(this.ordinal + 1)
            Timber.d("return=$result")
            return result
        }

        companion object {
            fun fromOrdinal(ordinal: Int): DeviceStep {
                // Searches every constant by ordinal; any value outside 0 to 2 throws a
                // RuntimeException.
                return values().firstOrNull { it.ordinal == ordinal }
                        ?: throw RuntimeException("Invalid ordinal=$ordinal")
            }
        }
    }
}
