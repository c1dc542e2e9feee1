/*
 * Security options for an SSID, each carrying a numeric cloudId.
 */
package com.dratavo.code.models

enum class SsidSecurity(val cloudId: Int) {
    WEB(1),
    WEP(2),
    WAP_WAP2(3);
}
