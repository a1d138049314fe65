/*
 * Message texts for license results; LicenseReader builds its LicenseReaderException from the EC_
 * entries, choosing one per failed load code, and adds the expiry date to the expired-trial text.
 */
package com.cylatra.tm.license;

public class LicenseReaderMessageConst {

    // Message
    public static final String EC_INVALID_PATH = "授權檔路徑不可以為空值或 NULL";
    public static final String EC_NO_REGISTRY = "授權檔不存在 & 開啟失敗";
    public static final String EC_TRIAL_EXPIRED = "試用版過期";
    public static final String EC_INVALID_PHYSICAL_ADDRESS = "授權檔網卡號碼不符";
    public static final String EC_INVALID_REGISTRY = "不是合法的授權檔";
    public static final String MG_VALID_SUCCESS = "認證成功";
    public static final String MG_HOME = "個人版-無網卡號碼";
    public static final String EC_INVALID_MODULE = "模組沒有正確的授權";
    public static final String EC_INVALID_TextMiner_CORE = "模組沒有正確的授權 TextMinerCore";
}
