/*
 * One character together with a running float score. The score starts at the value given to the
 * constructor, and addScore adds to it.
 */
package com.cylatra.tm.document;

public class WordObject {
    private char word;
    private float score;

    public WordObject(char term, float score) {
        this.word = term;
        this.score = score;
    }

    public void addScore(float score)
    {
        this.score+=score;
    }
   
    public char getWord()
    {
        return word;
    }
    public float getScore() {
        return this.score;
    }
}
