/*
 * Fetches web pages over HTTP and returns their bodies as strings, either by POSTing a
 * form-encoded query or by a plain GET, optionally keeping only the lines between two marker
 * strings. Each method reads the response line by line and rebuilds the text with "\n" separators,
 * so the original line endings always become "\n".
 */
package com.cylatra.tm.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

@Deprecated
public class PageTool {
    public static String postPage(String url, String queryString) throws Exception {
        URL u = new URL(url);

        HttpURLConnection con = (HttpURLConnection) u.openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        // The query string is written as is, so it must already be URL-encoded.
        con.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        PrintStream outStream = new PrintStream(con.getOutputStream());
        outStream.print(queryString);
        outStream.close();

        // No charset is given, so the platform default decodes the response.
        BufferedReader br = new BufferedReader(new InputStreamReader(
                con.getInputStream()));

        // The Content-Length only sizes the initial buffer; -1 means the server did not send one.
        int length = con.getContentLength();
        StringBuffer rs;
        if (length != -1) {
            rs = new StringBuffer(length);
        } else {
            rs = new StringBuffer();
        }

        String line;

        // Lines are joined with "\n" between them, so unlike getPage the result has no trailing
        // newline.
        boolean firstLine = true;
        while ((line = br.readLine()) != null) {
            if (!firstLine) {
                rs.append("\n");
            }
            firstLine = false;
            rs.append(line);
        }
        br.close();

        return rs.toString();
    }

    public static String getPage(String url) throws Exception {
        URL u = new URL(url);
        URLConnection con = u.openConnection();

        BufferedReader br = new BufferedReader(new InputStreamReader(
                con.getInputStream(), "UTF-8"));
        int length = con.getContentLength();

        StringBuffer rs;
        if (length != -1) {
            rs = new StringBuffer(length);
        } else {
            rs = new StringBuffer();
        }
        String line;
        while ((line = br.readLine()) != null) {
            // Every line, the last included, is followed by "\n".
            rs.append(line + "\n");
        }
        br.close();
        return rs.toString();
    }

    public static String getPage(String url, String startTag, String endTag)
            throws Exception {
        URL u = new URL(url);
        URLConnection con = u.openConnection();
        con.setUseCaches(false);

        BufferedReader br = new BufferedReader(new InputStreamReader(
                con.getInputStream()));
        int length = con.getContentLength();

        StringBuffer rs;
        if (length != -1) {
            rs = new StringBuffer(length);
        } else {
            rs = new StringBuffer();
        }
        // With a null startTag collection starts at the first line; otherwise the line holding
        // startTag is skipped and collecting begins after it.
        boolean start = false;
        if (startTag == null) {
            start = true;
        }
        String line;
        while ((line = br.readLine()) != null) {
            if (!start && line.indexOf(startTag) != -1) {
                start = true;
                continue;
            }

            // The line holding endTag is not included; a null endTag keeps everything to the end,
            // and a startTag that never appears yields an empty string.
            if (start && endTag != null && line.indexOf(endTag) != -1) {
                break;
            }

            if (start) {
                rs.append(line + "\n");
            }
        }
        br.close();
        return rs.toString();
    }
}
