/*
 * Holds one term-in-document record as four strings. Equality and hashing use only f_tid and
 * f_did, so two records that differ only in f_term or f_count count as equal.
 */
package com.cylatra.tm.feeder;

class TermIndocObj {

    private String f_tid;
    private String f_term;
    private String f_did;
    private String f_count;

    public String getF_term() {
        return f_term;
    }

    public void setF_term(String f_term) {
        this.f_term = f_term;
    }

    public String getF_count() {
        return f_count;
    }

    public void setF_count(String f_count) {
        this.f_count = f_count;
    }

    public String getF_did() {
        return f_did;
    }

    public void setF_did(String f_did) {
        this.f_did = f_did;
    }

    public String getF_tid() {
        return f_tid;
    }

    public void setF_tid(String f_tid) {
        this.f_tid = f_tid;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a TermIndocObj.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TermIndocObj other = (TermIndocObj) obj;
        if ((this.f_tid == null) ? (other.f_tid != null) : !this.f_tid.equals(
                other.f_tid)) {
            return false;
        }
        if ((this.f_did == null) ? (other.f_did != null) : !this.f_did.equals(
                other.f_did)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0: with both fields null, hash is 89 * (89 * 5 + 0) + 0 = 39605.
        int hash = 5;
        hash = 89 * hash + (this.f_tid != null ? this.f_tid.hashCode() : 0);
        hash = 89 * hash + (this.f_did != null ? this.f_did.hashCode() : 0);
        return hash;
    }
}
