/*
 * Opens a license registry file through LicFuncReader and answers whether features are licensed.
 * All validation happens in the constructor: an empty path or a negative load code throws
 * LicenseReaderException, so any constructed instance holds a loaded file. After that,
 * checkLicense and checkModule query keys such as those in LicenseConst.
 */
package com.cylatra.tm.license;

import tornado.irms.util.LicFuncReader;

/**
 * 檢查權限檔, 並開啟 Registry
 * Registry 檔位置由建構子傳入
 */
public class LicenseReader {

    private LicFuncReader objLicReader = null;

    private String rgFilePath = null;

    public LicenseReader(String rgFilePath) throws LicenseReaderException {

        // Checked before LicFuncReader is created, so a bad path fails without touching the file.
        if (rgFilePath == null || rgFilePath.isEmpty()) {
            throw new LicenseReaderException(LicenseReaderMessageConst.EC_INVALID_PATH);
        }
        this.rgFilePath = rgFilePath;
        objLicReader = new LicFuncReader();
        int nLoadMode = (int) objLicReader.SetLicFile(rgFilePath); // 開啟 Registry 檔，有幾種 Registry 類型會有不同的回傳值，依據回傳值給予不同的訊息
        if (nLoadMode < 0) {
            switch (nLoadMode) {
                // For an expired trial, the message joins the fixed text with whatever GetFunction
                // returns for the expire-time key.
                case -4:
                    //呼叫函式取得過期日
                    String msg = LicenseReaderMessageConst.EC_TRIAL_EXPIRED + "- 試用日期至 " + objLicReader.GetFunction(LicenseConst.LIC_EXPIRE_TIME);
                    throw new LicenseReaderException(msg);
                case -3:
                    throw new LicenseReaderException(LicenseReaderMessageConst.EC_INVALID_PHYSICAL_ADDRESS);
                case -2:
                    throw new LicenseReaderException(LicenseReaderMessageConst.EC_INVALID_REGISTRY);
                // -1 and any unlisted negative code share this message; zero and positive codes
                // pass without error.
                case -1:
                default:
                    throw new LicenseReaderException(LicenseReaderMessageConst.EC_NO_REGISTRY);
            }
        }
    }

    public String getRgFilePath() {
        return rgFilePath;
    }

    public boolean checkLicense() {
        String isCoreWorked = this.objLicReader.GetFunction(LicenseConst.LIC_TEXTMINER_CORE_NAME);
        // The value must be exactly "True": "true", " True" or null all give false, and the null
        // test runs first so contentEquals is never called on null.
        if (isCoreWorked == null || isCoreWorked.isEmpty() || !(isCoreWorked.contentEquals("True"))) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Same rule as checkLicense for any key, e.g. LicenseConst.LIC_SENTIMENT_ANALYSIS_NAME.
     */
    public boolean checkModule(String ModuleName) {
        String isModuleWorked = this.objLicReader.GetFunction(ModuleName);
        if (isModuleWorked == null || isModuleWorked.isEmpty() || !(isModuleWorked.contentEquals("True"))) {
            return false;
        } else {
            return true;
        }

    }
}
