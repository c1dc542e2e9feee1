/*
 * Holds app-wide settings, server addresses and on-device storage paths, and turns host-prefixed
 * image paths into https URLs.
 */
package com.dratavo.code.models

import com.dratavo.code.DratavoApplication
import java.io.File

object Constants {
    const val APP_ID = AppId.MYSKINCHOICE_KIOSK
    const val DOMAIN_NAME = "vendor.example"
    const val CLOUD_SERVER = "v2-analysis.vendor.example"
    const val AUTH_PORT = "3333"
    const val FFA_PORT = "3550"
    const val CMA_PORT = "3770"
    const val CNDP_PORT = "3440"

    const val FFA_SERVER = CLOUD_SERVER
    const val REST_API_AUTHENTICATION = "http://$CLOUD_SERVER:$AUTH_PORT"
    const val REST_API_FFA_ANALYSIS = "http://$FFA_SERVER:$FFA_PORT/analysis/unifiedAnalysis/"
    const val REST_API_CMA_SKIN_ANALYSIS = "http://$CLOUD_SERVER:$CMA_PORT/analysis/"

    /**
     * Evaluated when Constants is first touched through a non-const member, so the application
     * context must already exist by then.
     */
    val APP_PATH = DratavoApplication.appContext().filesDir.absolutePath
    val IMAGE_PATH = APP_PATH + File.separator + "images"  // path/to/files/images
    val IMAGE_CLIENT_PATH = IMAGE_PATH + File.separator + "clients"  // path/to/files/images/clients
    val IMAGE_PRODUCT_PATH = IMAGE_PATH + File.separator + "products" // path/to/files/images/products
    val PATH_LIST = listOf<String>(IMAGE_PATH, IMAGE_CLIENT_PATH, IMAGE_PRODUCT_PATH)
    const val DATABASE_NAME = "myskin-kiosk.db"

    val DEBUG_FFA_FRONT_IMAGE_PATH = APP_PATH + "/ffa-front.jpg"

    // Image paths starting with one of these hosts are remote and get an https scheme
    private val serverList = listOf(FFA_SERVER, CLOUD_SERVER)

    /**
     * A plain prefix test on the bare host name: a path that already begins with a scheme matches
     * no entry and returns false.
     */
    fun hasServerUrl(imagePath: String): Boolean {
        serverList.forEach { server ->
            if (imagePath.startsWith(server)) return true
        }
        return false
    }

    fun getImageUrl(imagePath: String): String {
        if (hasServerUrl(imagePath)) return "https://$imagePath"
        return imagePath
    }
}
