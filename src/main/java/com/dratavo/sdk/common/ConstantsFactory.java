/*
 * Exposes the SDK version name as an implicitly static final constant.
 */
package com.dratavo.sdk.common;

public interface ConstantsFactory {
    String LOGIN_CRM_SDK_VERSION_NAME = "1.1.2";
}
