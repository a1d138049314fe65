/*
 * A mutable pair of a document id and its offsets text, filled through setters; each field stays
 * null until its setter runs.
 */
package com.cylatra.tm.feeder;

/**
 * Holds one buffered row for TM_SUMMARY.
 */
class SumObj {

    private String f_did;
    private String f_offsets;

    public String getF_did() {
        return f_did;
    }

    public void setF_did(String f_did) {
        this.f_did = f_did;
    }

    public String getF_offsets() {
        return f_offsets;
    }

    public void setF_offsets(String f_offsets) {
        this.f_offsets = f_offsets;
    }
}
