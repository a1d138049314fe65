/*
 * Holds one pair of related terms with their MD5 ids, as built by
 * DataHandler.createRelatedTermList. Equality and hashCode use only the two ids, so when a
 * RelatedTerm is a key in RelatedTermBuffMap, two pairs with the same ids count as one key
 * whatever their term text.
 */
package com.cylatra.tm.feeder;

/**
 * Term相关词实体类，只保存一个相关词的基本信息
 * 其(关键词,相关词)在TM_META_RELATED中的出现次数是(f_term_id,关键词,f_term_id_r,相关词)出现次数的总和。
 *
 **/
class RelatedTerm {

    private String f_term;
    private String f_term_r;
    private String f_tid;
    private String f_tid_r;

    public String getF_term_r() {
        return f_term_r;
    }

    public void setF_term_r(String f_term_r) {
        this.f_term_r = f_term_r;
    }

    public String getF_term() {
        return f_term;
    }

    public void setF_term(String f_term) {
        this.f_term = f_term;
    }

    public String getF_tid() {
        return f_tid;
    }

    public void setF_tid(String f_tid) {
        this.f_tid = f_tid;
    }

    public String getF_tid_r() {
        return f_tid_r;
    }

    public void setF_tid_r(String f_tid_r) {
        this.f_tid_r = f_tid_r;
    }

    /**
     * Order matters: (x,y) and (y,x) are different keys. DataHandler always puts the
     * alphabetically smaller term first.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RelatedTerm other = (RelatedTerm) obj;
        if ((this.f_tid == null) ? (other.f_tid != null) : !this.f_tid.equals(other.f_tid)) {
            return false;
        }
        if ((this.f_tid_r == null) ? (other.f_tid_r != null) : !this.f_tid_r.equals(other.f_tid_r)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + (this.f_tid != null ? this.f_tid.hashCode() : 0);
        hash = 89 * hash + (this.f_tid_r != null ? this.f_tid_r.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "RelatedTerm{" + "f_tid=" + f_tid + "; f_tid_r=" + f_tid_r + "; f_term=" + f_term + "; f_term_r=" + f_term_r + '}';
    }       
}
