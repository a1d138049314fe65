/*
 * Holds a seq string and its keywords string as package-visible fields.
 */
package com.cylatra.tm;

class Item {

    String seq;
    String keywords;

    public Item(String seq, String keywords) {
        this.seq = seq;
        this.keywords = keywords;
    }
}
