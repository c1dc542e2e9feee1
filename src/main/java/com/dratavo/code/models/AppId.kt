/*
 * Numeric application ids. Constants.APP_ID picks MYSKINCHOICE_KIOSK, and because these are const
 * they are inlined wherever they are used.
 */
package com.dratavo.code.models

object AppId {
    const val DERMOPICO_SKIN = 40
    const val DERMOPICO_HAIR = 41
    const val MYSKINCHOICE = 42
    const val DERMOBELLA_SKIN_2_CLOUD_DRATAVO = 43
    const val DERMOBELLA_SKIN_CLOUD = 44
    const val DERMOCHOICE = 45
    const val DRATAVO_SKIN_ANALYZER_2 = 46
    const val MIDESELF = 47
    const val MYSKINCHOICE_KIOSK = 51
}
