/*
 * Produces MD5 digests as 32-char lowercase hex for files, strings taken as UTF-8, and byte
 * arrays. The file path reuses the instance's digest and 1024-byte buffer between calls. The
 * byte-array path creates a new MessageDigest each call and stores it in md.
 */
package com.cylatra.tm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Parser {

    private MessageDigest md;
    private byte[] tmpInBa;

    public MD5Parser() {
        try {
            md = MessageDigest.getInstance("MD5");
            tmpInBa = new byte[1024];
        } catch (NoSuchAlgorithmException ex) {
            Initiator.logger.error("", ex);
        }

    }

    /**
     * Reads in 1024-byte blocks. Only the filled prefix of the final short block is hashed. On an
     * open or read error, null is returned.
     */
    private byte[] getFileMD5ByteArray(File file) {
        md.reset(); // init digest
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int tmpSize = 0;
            while ((tmpSize = fis.read(tmpInBa, 0, tmpInBa.length)) == tmpInBa.length) {
                md.update(tmpInBa);
            }
            // For example, a 2500-byte file gives two full 1024-byte blocks, then copies the
            // remaining 452 bytes. A final read of -1 means nothing was left to add.
            if (tmpSize != -1) {   //最後一次沒有剛好被填滿
                byte[] tmpEndBa = new byte[tmpSize];
                for (int i = 0; i < tmpSize; i++) {
                    tmpEndBa[i] = tmpInBa[i];
                }
                md.update(tmpEndBa);
            }
        } catch (FileNotFoundException ex) {
            Initiator.logger.error("", ex);
            return null;
        } catch (IOException ex) {
            Initiator.logger.error("", ex);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Initiator.logger.error("", ex);
                }
            }
        }
        // digest() also resets md for the next call.
        return md.digest(); // digest
    }

    /**
     * Returns null when the file cannot be read.
     */
    public String parseMd5(File file) {
        byte[] out = getFileMD5ByteArray(file);
        return out == null ? null : toHex(out);
    }

    /**
     * Returns null if UTF-8 encoding fails; the byte-array overload returns an empty string if MD5
     * is unavailable.
     */
    public String parseMd5(String in) {
        String returnStr = null;
        try {
            returnStr = parseMd5(in.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            Initiator.logger.error("", ex);
        }
        return returnStr;
    }

    public String parseMd5(byte[] in) {
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset(); // init digest
            md.update(in); // digest
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException ex) {
            Initiator.logger.error("", ex);
        }
        return "";
    }

    private String toHex(byte[] out) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < out.length; i++) {
            byte b = out[i];
            // Maps a signed byte to 0..255, so -1 gives 127 + 128 = 255, which prints "ff". Values
            // below 16 are padded, so 5 prints "05".
            int value = (b & 0x7F) + (b < 0 ? 128 : 0);
            sb.append(value < 16 ? "0" : "");
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }
}
