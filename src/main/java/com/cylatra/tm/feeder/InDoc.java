/*
 * A document id and its text, given to the package-private constructor and only read afterwards
 * through the two getters.
 */
package com.cylatra.tm.feeder;

/**
 * One document queued for feeding.
 */
class InDoc {

    private String docId;
    private String docContent;

    InDoc(String docId, String docContent) {
        this.docId = docId;
        this.docContent = docContent;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocContent() {
        return docContent;
    }
}
