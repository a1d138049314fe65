package com.cylatra.tm.topic;

/**
 * A single character of text with its sentiment tag and context label.
 */
class Token{
    char character;//Char
    String tag = "";//'P'=Positive 'N'=Negative
    String poc = "";//Part Of Context

    public Token(char character, String tag){
        this.character = character;
        this.tag = tag;
    }
}
