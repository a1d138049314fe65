/*
 * Checks license function names against the file at initiator.rgFilePath, where each name passes
 * only if it reads "True". AND mode needs every name to pass, and OR mode needs at least one.
 * errorAl and passAl live on the instance and are never cleared, so errors left from an earlier
 * call make the next call throw at once.
 */
package com.cylatra.tm;

import java.util.ArrayList;

import tornado.irms.util.LicFuncReader;

public class NLPSDKLicenseChecker {

    private final Initiator initiator;
    private ArrayList<String> errorAl = new ArrayList<String>();
    private ArrayList<String> passAl = new ArrayList<String>();

    public NLPSDKLicenseChecker(Initiator initiator) {
        this.initiator = initiator;
    }

    public ArrayList<String> getErrorAl() {
        return errorAl;
    }

    public ArrayList<String> getPassAl() {
        return passAl;
    }

    /**
     * Records the name when its value is not the expected one.
     */
    private void addErrorAl(LicFuncReader reader, ArrayList<String> al, String name, String value) {
        if (!value.equals(reader.GetFunction(name))) {
            al.add(name);
        }
    }

    private void addPassAl(LicFuncReader reader, ArrayList<String> al, String name, String value) {
        if (value.equals(reader.GetFunction(name))) {
            al.add(name);
        }
    }

    public int cheackLicense(boolean isAndLogic, String... additionalCheckNames) throws Exception {
        //檢查license

        LicFuncReader reader = new LicFuncReader();
        // The status code is logged and returned but not checked here.
        int statusCode = (int) reader.SetLicFile(initiator.rgFilePath);
        Initiator.logger.info("statusCode : " + statusCode);

        if (Initiator.logger.isTraceEnabled()) {//查看所有函式id
            Initiator.logger.trace("Show all License Status : ");
            for (int i = 0; i < reader.GetNumOfItems(); i++) {
                Initiator.logger.trace("ID : " + i + "" + "\nNAME : " + reader.GetFuncNameByID(i) + "" + "\nVALUE : " + reader.GetFunctionByID(i) + "" + "\n----------------");
            }
        }

        try {
            if (!errorAl.isEmpty()) {
                throw new Exception("License values error : " + errorAl);
            }
            // Each name lands in exactly one list. With A reading "True" and B not, AND mode
            // throws listing [B], while OR mode passes with [A].
            for (String addCheckName : additionalCheckNames) {
                addErrorAl(reader, errorAl, addCheckName, "True");
                addPassAl(reader, passAl, addCheckName, "True");
            }

            if (isAndLogic) {
                if (!errorAl.isEmpty()) {
                    throw new Exception("isAndLogic : License values error : " + errorAl);
                }
            } else if (passAl.isEmpty()) {
                throw new Exception("isOrLogic : no license value check pass");
            }

            return statusCode;

        } catch (Exception e) {
            Initiator.logger.error("", e);
            throw e;
        }

    }
}
