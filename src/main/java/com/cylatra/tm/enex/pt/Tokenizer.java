/*
 * Splits a character stream into tokens: runs of ASCII letters (with full-width letters and digits
 * folded in), digit runs, whitespace or punctuation runs, single other letters or digits such as
 * ideographs, and markup tags and comments. nextToken is a state machine driven by state, which
 * carries over between calls, and by a one-character pushback slot that hands the character ending
 * one token to the next state or call. Each call clears and refills the shared token buffer, so
 * getToken, getTokenType and getpos describe only the token last returned. Callers construct it,
 * then call nextToken until it returns TT_EOF.
 */
package com.cylatra.tm.enex.pt;

import java.io.StringReader;
import java.io.StringWriter;

public class Tokenizer {
    /**
     * Source of characters; nextToken reads it one char at a time and never resets it, so one
     * Tokenizer makes one pass over one input.
     */
    StringReader in;
    /**
     * Machine state kept between nextToken calls; it starts as STATE_TEXT and becomes STATE_EOF
     * after the first -1 is read, after which later calls return TT_EOF.
     */
    int state = STATE_TEXT;
    /**
     * Type of the token last returned; getpos uses it to decide whether one overshoot character
     * must be subtracted.
     */
    int type;
    /**
     * Number of reads from the reader across all calls, -1 results included; replayed pushback
     * characters do not add to it.
     */
    int pos = 0;
    int c;
    /**
     * One-character replay slot: a nonzero value is taken in place of the next read, and 0 means
     * empty. Several states put the character that ended their run here so the next state, often
     * in the next call, sees it again.
     */
    int pushback = 0;
    /**
     * Quote character that opened the current quoted part of a tag; only the same character closes
     * it, so in <a title="it's"> the single quote stays inside the double-quoted value.
     */
    int tagquote;
    /**
     * Count of '-' characters just seen inside a comment; any other character sets it back to 0,
     * and a '>' closes the comment only when it is 2 or more.
     */
    int comment = 0;
    boolean complete = false;

    final static char C_SINGLEQUOTE = '\'';
    final static char C_DOUBLEQUOTE = '\"';

    /**
     * Text of the token being built, reused for every call; nextToken empties it first, so
     * getToken must be called before the next nextToken.
     */
    StringWriter token = new StringWriter();

    /**
     * Token kinds returned by nextToken and kept in type; whitespace runs and punctuation runs
     * both come out as TT_COM.
     */
    public final static int TT_EOF = -1;
    public final static int TT_TEXT = -2;
    public final static int TT_TAG = -3;
    public final static int TT_COMMENT = -4;
    public final static int TT_CTEXT = -5; // chinese
    public final static int TT_NUM = -6; // number
    public final static int TT_COM = -7; // combine

    /**
     * States of the machine in nextToken; STATE_BTEXT handles one character that is full-width or
     * neither letter nor digit, then hands over to STATE_TEXT, STATE_WS or STATE_COM.
     */
    final static int STATE_EOF = -1;
    final static int STATE_COMMENT = -2;
    final static int STATE_TEXT = -3;
    final static int STATE_TAG = -4;
    final static int STATE_WS = -5;
    final static int STATE_TAG_QUOTE = -6;
    final static int STATE_CTEXT = -7; // chinese
    final static int STATE_BTEXT = -8; // full-width
    final static int STATE_NUM = -9; // number
    final static int STATE_COM = -10; // combine

    static final int CTYPE_LEN = 256;
    /**
     * Class table for codes 0 to 255, in which only CT_WHITESPACE is ever set, and only by the
     * static block below; isSpace reads it.
     */
    static byte[] m_ctype = new byte[CTYPE_LEN];
    static final byte CT_WHITESPACE = 1;
    static final byte CT_DIGIT = 2;
    static final byte CT_ALPHA = 4;
    static final byte CT_QUOTE = 8;
    static final byte CT_COMMENT = 16;

    static {
        final int len = m_ctype.length;
        for (int i = 0; i < len; i++)
            m_ctype[i] = 0;

        m_ctype[' '] = CT_WHITESPACE;
        m_ctype['\r'] = CT_WHITESPACE;
        m_ctype['\n'] = CT_WHITESPACE;
        m_ctype['\t'] = CT_WHITESPACE;
        // Control codes 14 to 31 count as whitespace too; codes below 14 other than tab, LF and CR
        // stay 0, so form feed (12), for example, is not whitespace here.
        for (int i = 14; i <= 31; i++)
            m_ctype[i] = CT_WHITESPACE;
    }

    /**
     * Only stores the reader; the first character is read by the first nextToken call.
     */
    public Tokenizer(StringReader in) {
        this.in = in;
    }

    /**
     * pos counts every character taken from the reader, including the one read past the token
     * (held in pushback, a '<' or '>' not written, or the end of input), which only a TT_CTEXT
     * lacks. For input "12 " the TT_NUM "12" is returned with pos 3, so this gives 0. A TT_COMMENT
     * comes out two further on, as its closing "--" is not in its text either.
     */
    public int getpos() {
        return pos - token.getBuffer().length() - (type == TT_CTEXT ? 0 : 1);
    }

    public int getTokenType() {
        return type;
    }

    /**
     * Returns a new String, so the result stays valid after later calls clear the buffer.
     */
    public String getToken() {
        return token.toString();
    }

    /**
     * -1 (end of input) and every code from 256 up, the full-width space included, are never
     * whitespace here, which is why STATE_BTEXT turns the full-width space into ' ' itself.
     */
    private boolean isSpace(int c) {
        if (c < 0 || c >= CTYPE_LEN)
            return false;
        return ((m_ctype[c] & CT_WHITESPACE) != 0);
    }

    /**
     * Accepts only the ASCII digits '0' to '9' (48 to 57); other Unicode digits fall through to
     * the later tests in STATE_TEXT.
     */
    private boolean isNum(int c) {
        if (c == 48 || c == 49 || c == 50 || c == 51 || c == 52
                || c == 53 || c == 54 || c == 55 || c == 56 || c == 57) {
            return true;
        }
        return false;
    }

    /**
     * Accepts the 32 printable ASCII punctuation marks, from '!' (33) to '~' (126), and no letter,
     * digit or space.
     */
    private boolean isCom(int c) {
        if (c == 96 || c == 126 || c == 33 || c == 64 || c == 35
                || c == 36 || c == 37 || c == 94 || c == 38 || c == 42
                || c == 40 || c == 41 || c == 45 || c == 95 || c == 61
                || c == 43 || c == 92 || c == 124 || c == 91 || c == 123
                || c == 93 || c == 125 || c == 59 || c == 58 || c == 39
                || c == 34 || c == 44 || c == 60 || c == 46 || c == 62
                || c == 47 || c == 63) {
            return true;
        }
        return false;
    }

    /**
     * Tests for the 63 full-width codes that STATE_BTEXT maps: 12288 and the three ranges 65296 to
     * 65305, 65313 to 65338 and 65345 to 65370, each 65248 above its ASCII form, as 65313 - 65248
     * = 65 ('A').
     */
    private boolean isFullSizeAlphabetAndDigitAndSpace(int c) {
        if (c == 12288 || c == 65296 || c == 65297 || c == 65298 || c == 65299 || c == 65300
                || c == 65301 || c == 65302 || c == 65303 || c == 65304 || c == 65305 || c == 65313
                || c == 65314 || c == 65315 || c == 65316 || c == 65317 || c == 65318 || c == 65319
                || c == 65320 || c == 65321 || c == 65322 || c == 65323 || c == 65324 || c == 65325
                || c == 65326 || c == 65327 || c == 65328 || c == 65329 || c == 65330 || c == 65331
                || c == 65332 || c == 65333 || c == 65334 || c == 65335 || c == 65336 || c == 65337
                || c == 65338 || c == 65345 || c == 65346 || c == 65347 || c == 65348 || c == 65349 || c == 65350
                || c == 65351 || c == 65352 || c == 65353 || c == 65354 || c == 65355 || c == 65356
                || c == 65357 || c == 65358 || c == 65359 || c == 65360 || c == 65361 || c == 65362
                || c == 65363 || c == 65364 || c == 65365 || c == 65366 || c == 65367 || c == 65368
                || c == 65369 || c == 65370) {
            // full-width space, 0~9 & A~Z & a~z
            return true;
        }
        return false;
    }

    /**
     * In STATE_TEXT digits are already taken by isNum, so only the letters in this set reach the
     * branch that uses it.
     */
    private boolean isHalfSizeAlphabetAndDigit(int c) {
        if (c == 48 || c == 49 || c == 50 || c == 51 || c == 52 || c == 53
                || c == 54 || c == 55 || c == 56 || c == 57 || c == 65
                || c == 66 || c == 67 || c == 68 || c == 69 || c == 70
                || c == 71 || c == 72 || c == 73 || c == 74 || c == 75
                || c == 76 || c == 77 || c == 78 || c == 79 || c == 80
                || c == 81 || c == 82 || c == 83 || c == 84 || c == 85
                || c == 86 || c == 87 || c == 88 || c == 89 || c == 90
                || c == 97 || c == 98 || c == 99 || c == 100 || c == 101
                || c == 102 || c == 103 || c == 104 || c == 105 || c == 106
                || c == 107 || c == 108 || c == 109 || c == 110 || c == 111
                || c == 112 || c == 113 || c == 114 || c == 115 || c == 116
                || c == 117 || c == 118 || c == 119 || c == 120 || c == 121
                || c == 122) {
            // 0~9 & A~Z & a~z
            return true;
        }
        return false;
    }

    /**
     * Returns the type of the next token and leaves its text in token. Each pass takes one
     * character, from pushback or the reader, and the current state appends it, drops it, switches
     * state or ends the token; a state that ends on a character outside its token puts that
     * character in pushback. Throws a plain Exception once pos passes
     * PowerTermNLPSetting.max_content_len. Example: "ab12 <b>" gives TT_TEXT "ab", TT_NUM "12",
     * TT_COM " ", TT_TAG "b", then TT_EOF.
     */
    public int nextToken() throws Exception {
        // Clear the text of the previous token; pushback, state and pos carry over.
        this.token.getBuffer().delete(0, this.token.getBuffer().length());

        while (true) {

            if (pushback != 0) {
                c = pushback;
                pushback = 0;
            } else {
                c = in.read();
                // Only real reads count toward pos, so a replayed character is counted once.
                pos++;
                // The limit applies to the total read by this Tokenizer over all calls, not to one
                // token.
                if (pos > PowerTermNLPSetting.max_content_len)
                    throw new Exception();
            }

            // At end of input buffered text comes back with the type of its state: an unclosed tag
            // as TT_TAG, a whitespace run as TT_COM. Later calls read -1 again, each adding 1 to
            // pos, and return TT_EOF.
            if (c < 0) {
                int s = state;
                state = STATE_EOF;
                int z = token.getBuffer().length();

                if (z > 0 && s == STATE_TEXT)
                    return (type = TT_TEXT);
                if (z > 0 && s == STATE_NUM)
                    return (type = TT_NUM);
                if (z > 0 && (s == STATE_COM || s == STATE_WS))
                    return (type = TT_COM);
                if (z > 0 && (s == STATE_TAG || s == STATE_TAG_QUOTE))
                    return (type = TT_TAG);
                if (z > 0 && s == STATE_COMMENT)
                    return (type = TT_COMMENT);
                return (type = TT_EOF);
            }
            switch (state) {
                case STATE_COMMENT:

                    // A '>' after two or more dashes ends the comment and the two dashes just
                    // written are cut off, so "<!-- hi -->" yields " hi " and "<!---->" yields an
                    // empty TT_COMMENT.
                    if (c == '>' && comment >= 2) {
                        this.token.getBuffer().delete(this.token.getBuffer().length() - 2, this.token.getBuffer().length());
                        comment = 0;
                        state = STATE_TEXT;
                        return (type = TT_COMMENT);
                    } else if (c == '-')
                        comment++;
                    else
                        comment = 0;
                    // Every character except the closing '>' is kept, dashes included.
                    this.token.write(c);
                    break;

                case STATE_TAG:
                    int tokenlen = token.getBuffer().length();
                    // The tag text holds neither the '<', which STATE_TEXT consumed, nor this '>':
                    // "<img src=x>" gives TT_TAG "img src=x".
                    if (c == '>') {
                        state = STATE_TEXT;
                        type = TT_TAG;
                        return TT_TAG;
                    } else if (c == '<' && tokenlen == 0) {
                        // "<<" is not a tag: both brackets start plain text, so "<<b" continues as
                        // the text "<<b".
                        token.write('<');
                        token.write('<');
                        state = STATE_TEXT;
                        break;
                    } else if (c == '-' && tokenlen == 2
                            && token.getBuffer().charAt(1) == '-' && token.getBuffer().charAt(0) == '!') {
                        token.getBuffer().delete(0, token.getBuffer().length());
                        state = STATE_COMMENT;
                        break;
                    } else if (c == C_SINGLEQUOTE || c == C_DOUBLEQUOTE) {
                        tagquote = c;
                        token.write(c);
                        state = STATE_TAG_QUOTE;
                        break;
                    }
                    // Anything else, a later '<' included, is part of the tag.
                    this.token.write(c);
                    break;
                case STATE_TAG_QUOTE:
                    // Inside quotes a '>' is not written and does not close the tag; it only ends
                    // the quoted part and returns to STATE_TAG.
                    if (c == '>')
                        state = STATE_TAG;
                    else {
                        token.write(c);
                        // Only the matching quote, written like any other character, ends the
                        // quoted part.
                        if (c == tagquote)
                            state = STATE_TAG;
                    }
                    break;
                case STATE_WS:
                    // Collects a whitespace run; the character ending it is replayed in STATE_TEXT
                    // and the run is returned as TT_COM.
                    if (isSpace(c)) {
                        token.write(c);
                    } else {
                        pushback = c;
                        state = STATE_TEXT;
                        if (token.getBuffer().length() > 0)
                            return (type = TT_COM);
                    }
                    break;
                case STATE_NUM:
                    // Collects ASCII digits; full-width digits never get here, as STATE_BTEXT
                    // folds them into text, so "１2" gives TT_TEXT "1" and then TT_NUM "2".
                    if (isNum(c)) {
                        token.write(c);
                    } else {
                        pushback = c;
                        state = STATE_TEXT;
                        if (token.getBuffer().length() > 0)
                            return (type = TT_NUM);
                    }
                    break;
                // Handles exactly one character replayed from STATE_TEXT: a full-width code from
                // the table, or a character that is neither letter nor digit.
                case STATE_BTEXT:
                    if (isFullSizeAlphabetAndDigitAndSpace(c)) {
                        if (c == 12288) {
                            // full-width space is handled as a normal space
                            pushback = 32;
                            // The ' ' put in pushback is read next in STATE_WS, so the full-width
                            // space comes out as a plain ' ' in a TT_COM token, after any buffered
                            // text is returned as TT_TEXT.
                            state = STATE_WS;
                            if (token.getBuffer().length() > 0) {
                                return (type = TT_TEXT);
                            }
                            break;
                        } else {
                            // map the full-width character to its half-width form
                            if (c == 65296) {
                                c = 48;
                            }
                            if (c == 65297) {
                                c = 49;
                            }
                            if (c == 65298) {
                                c = 50;
                            }
                            if (c == 65299) {
                                c = 51;
                            }
                            if (c == 65300) {
                                c = 52;
                            }
                            if (c == 65301) {
                                c = 53;
                            }
                            if (c == 65302) {
                                c = 54;
                            }
                            if (c == 65303) {
                                c = 55;
                            }
                            if (c == 65304) {
                                c = 56;
                            }
                            if (c == 65305) {
                                c = 57;
                            }
                            if (c == 65313) {
                                c = 65;
                            }
                            if (c == 65314) {
                                c = 66;
                            }
                            if (c == 65315) {
                                c = 67;
                            }
                            if (c == 65316) {
                                c = 68;
                            }
                            if (c == 65317) {
                                c = 69;
                            }
                            if (c == 65318) {
                                c = 70;
                            }
                            if (c == 65319) {
                                c = 71;
                            }
                            if (c == 65320) {
                                c = 72;
                            }
                            if (c == 65321) {
                                c = 73;
                            }
                            if (c == 65322) {
                                c = 74;
                            }
                            if (c == 65323) {
                                c = 75;
                            }
                            if (c == 65324) {
                                c = 76;
                            }
                            if (c == 65325) {
                                c = 77;
                            }
                            if (c == 65326) {
                                c = 78;
                            }
                            if (c == 65327) {
                                c = 79;
                            }
                            if (c == 65328) {
                                c = 80;
                            }
                            if (c == 65329) {
                                c = 81;
                            }
                            if (c == 65330) {
                                c = 82;
                            }
                            if (c == 65331) {
                                c = 83;
                            }
                            if (c == 65332) {
                                c = 84;
                            }
                            if (c == 65333) {
                                c = 85;
                            }
                            if (c == 65334) {
                                c = 86;
                            }
                            if (c == 65335) {
                                c = 87;
                            }
                            if (c == 65336) {
                                c = 88;
                            }
                            if (c == 65337) {
                                c = 89;
                            }
                            if (c == 65338) {
                                c = 90;
                            }
                            if (c == 65345) {
                                c = 97;
                            }
                            if (c == 65346) {
                                c = 98;
                            }
                            if (c == 65347) {
                                c = 99;
                            }
                            if (c == 65348) {
                                c = 100;
                            }
                            if (c == 65349) {
                                c = 101;
                            }
                            if (c == 65350) {
                                c = 102;
                            }
                            if (c == 65351) {
                                c = 103;
                            }
                            if (c == 65352) {
                                c = 104;
                            }
                            if (c == 65353) {
                                c = 105;
                            }
                            if (c == 65354) {
                                c = 106;
                            }
                            if (c == 65355) {
                                c = 107;
                            }
                            if (c == 65356) {
                                c = 108;
                            }
                            if (c == 65357) {
                                c = 109;
                            }
                            if (c == 65358) {
                                c = 110;
                            }
                            if (c == 65359) {
                                c = 111;
                            }
                            if (c == 65360) {
                                c = 112;
                            }
                            if (c == 65361) {
                                c = 113;
                            }
                            if (c == 65362) {
                                c = 114;
                            }
                            if (c == 65363) {
                                c = 115;
                            }
                            if (c == 65364) {
                                c = 116;
                            }
                            if (c == 65365) {
                                c = 117;
                            }
                            if (c == 65366) {
                                c = 118;
                            }
                            if (c == 65367) {
                                c = 119;
                            }
                            if (c == 65368) {
                                c = 120;
                            }
                            if (c == 65369) {
                                c = 121;
                            }
                            if (c == 65370) {
                                c = 122;
                            }
                            // The ASCII form joins the text being built: "abＣ" continues as "abC"
                            // in STATE_TEXT rather than ending a token.
                            token.write(c);
                            state = STATE_TEXT;
                            break;
                        }
                    } else {
                        // Any other character is not kept: a ',' (44) is written in its place and
                        // the run continues in STATE_COM, so it comes out in a TT_COM token.
                        if (!Character.isLetterOrDigit(c)) {
                            token.write(44);
                            state = STATE_COM;
                        }
                        break;
                    }
                case STATE_COM:
                    // isCom includes 60 ('<'), but a '<' ends the run here and opens a tag.
                    if (isCom(c) && c != '<') {
                        token.write(c);
                    } else {
                        // The ending character is replayed in STATE_TEXT, so a '<' right after
                        // punctuation still opens a tag.
                        pushback = c;
                        state = STATE_TEXT;
                        if (token.getBuffer().length() > 0)
                            return (type = TT_COM);
                    }

                    break;
                // Builds runs of ASCII letters and picks the state for every other character.
                // isSpace, isNum and isCom must be tested before the STATE_BTEXT branch, because
                // spaces, digits and ASCII punctuation would otherwise match or be turned into
                // ','.
                case STATE_TEXT:
                    // '<' is consumed here, not buffered, and any pending text is returned before
                    // the tag starts.
                    if (c == '<') {
                        state = STATE_TAG;
                        if (token.getBuffer().length() > 0)
                            return (type = TT_TEXT);
                    } else if (isSpace(c)) {
                        // Each branch that changes state puts the character back so the new state
                        // processes it, and returns pending text first; with an empty buffer the
                        // loop goes straight on in the new state.
                        pushback = c;
                        state = STATE_WS;
                        if (token.getBuffer().length() > 0)
                            return (type = TT_TEXT);
                    } else if (isNum(c)) {
                        pushback = c;
                        state = STATE_NUM;
                        if (token.getBuffer().length() > 0)
                            return (type = TT_TEXT);
                    } else if (isCom(c)) {
                        pushback = c;
                        state = STATE_COM;
                        if (token.getBuffer().length() > 0)
                            return (type = TT_TEXT);
                    } else if (isFullSizeAlphabetAndDigitAndSpace(c) || (!Character.isLetterOrDigit(c))) {
                        pushback = c;
                        state = STATE_BTEXT;
                    } else if (isHalfSizeAlphabetAndDigit(c)) {
                        token.write(c);
                        state = STATE_TEXT;
                    } else if (token.getBuffer().length() > 0) {
                        // Buffered letters go out as TT_TEXT before the character is replayed.
                        pushback = c;
                        return (type = TT_TEXT);
                    } else {
                        // A letter or digit outside ASCII and the full-width table, such as an
                        // ideograph, is returned alone, so two ideographs in a row give two
                        // one-character TT_CTEXT tokens.
                        token.write(c);
                        state = STATE_TEXT;
                        return (type = TT_CTEXT);
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
