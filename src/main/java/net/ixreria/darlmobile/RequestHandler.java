/*
 * Opens an HttpURLConnection, writes the encoded parameters as the POST body, then reads the whole
 * reply into one string; any exception along the way is printed and ends the request.
 */
package net.ixreria.darlmobile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a map of parameters form-encoded in UTF-8 and returns the reply body. It never returns
 * null: a failed request gives an empty string, which every caller can still compare.
 */
public class RequestHandler {

    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        StringBuilder sb = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Both waits are 15 seconds; a timeout throws, is caught below, and leaves whatever
            // was read so far.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();

            // Codes of 400 and above are read from the error stream, so the server's error body is
            // returned instead of an exception from getInputStream.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line breaks, so a reply of 'a' and 'b' on two lines comes back as
                // 'ab'.
                sb.append(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Joins each pair as key=value with '&' between pairs, both URL-encoded in UTF-8 so a space
     * becomes '+'; a null value is sent empty, e.g. {b=null} gives 'b='. Pairs follow HashMap
     * iteration order.
     */
    private String getPostDataString(HashMap<String, String> params) throws java.io.UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
