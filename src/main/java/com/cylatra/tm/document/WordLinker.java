/*
 * A node in a character tree. Each node holds one WordObject and a map from the next character to
 * its child node. nextWord stays null until a map is set. setNextWord and addNextWord both replace
 * the whole map rather than merging into it.
 */
package com.cylatra.tm.document;

import java.util.HashMap;

public class WordLinker {
    private WordObject thisWord;
    private HashMap<Character,WordLinker>nextWord;    //下一個字元對應的節點

    public WordLinker(WordObject thisWord)
    {
        this.thisWord=thisWord;
        
    }
    public WordObject getThisWord() {
        return thisWord;
    }

    public void setThisWord(WordObject thisWord) {
        this.thisWord = thisWord;
    }

    public HashMap<Character,WordLinker> getNextWord() {
        return nextWord;
    }
    public void setNextWord(HashMap<Character,WordLinker>nextWord) {
        this.nextWord = nextWord;
    }
    public void addNextWord(HashMap<Character,WordLinker>nextWord) {
        this.nextWord = nextWord;
    }
}
