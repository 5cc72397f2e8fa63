/*
 * Sends GET and POST requests to the API with Token, MAC and Serial headers and returns the
 * response body as one string. Neither request method throws: a failure becomes a
 * {"status":false,"message":...} JSON string whose message is chosen from words in the exception
 * text. Both disconnect in finally. convertInputStreamToString reads both success and error
 * bodies.
 */
package com.valtefen.reporting.core;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Connection {

    /**
     * No request method is set, so HttpURLConnection uses its default, GET; the form Content-Type
     * header is sent even though there is no body.
     */
    public static String getAPIResponse(String uri, String strToken, String strMac, String strSerial) {
        StringBuilder builder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Bounds only the connect step, at 5000 ms; no read timeout is set here.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Token", strToken);
            urlConnection.setRequestProperty("MAC", strMac);
            urlConnection.setRequestProperty("Serial", strSerial);

            // a non-OK response makes getInputStream throw, which is reported below
            urlConnection.getResponseCode();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            // convert inputStream to string
            return Connection.convertInputStreamToString(in);
        } catch (Exception e) {
            // The lowercased message is checked in order, and String.valueOf turns a null message
            // into "null". A message "Failed to connect: timeout" gets the technical-issue text
            // because the first test wins; only messages with neither phrase are embedded as
            // given.
            if (String.valueOf(e.getMessage()).toLowerCase().contains("failed to connect")) {
                builder.append("{\"status\":false,\"message\":\"");
                builder.append("Technical issue, try after sometime.");
                builder.append("\"}");
            } else if (String.valueOf(e.getMessage()).toLowerCase().contains("timeout")) {
                builder.append("{\"status\":false,\"message\":\"Unable to process request in given time, If you get this message repeatedly, Contact Administration.\"}");
            } else {
                builder.append("{\"status\":false,\"message\":\"");
                builder.append(e.getMessage());
                builder.append("\"}");
            }
            return builder.toString();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Package-private, unlike getAPIResponse; it writes data as the request body and tells success
     * from failure by status code instead of by exceptions.
     */
    static String postAPIResponse(String uri, String data, String strToken, String strMac, String strSerial) {
        StringBuilder builder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(uri);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Token", strToken);
            urlConnection.setRequestProperty("MAC", strMac);
            urlConnection.setRequestProperty("Serial", strSerial);

            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // getBytes uses the platform default charset, which on Android is UTF-8, as the header
            // states.
            wr.write(data.getBytes());
            wr.flush();
            wr.close();

            // Response Message
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = in.readLine()) != null) {
                    builder.append(line);
                }

                in.close();
                return builder.toString();
            } else if (urlConnection.getErrorStream() != null) {
                InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
                // convert inputStream to string
                return Connection.convertInputStreamToString(in);
            } else {
                return builder.toString();
            }

        } catch (Exception e) {
            if (String.valueOf(e.getMessage()).toLowerCase().contains("failed to connect")) {
                builder.append("{\"status\":false,\"message\":\"");
                builder.append("Technical issue, try after sometime.");
                builder.append("\"}");
            } else if (String.valueOf(e.getMessage()).toLowerCase().contains("timeout")) {
                builder.append("{\"status\":false,\"message\":\"Unable to process request in given time, If you get this message repeatedly, Contact Administration.\"}");
            } else {
                builder.append("{\"status\":false,\"message\":\"");
                builder.append(e.getMessage());
                builder.append("\"}");
            }
            return builder.toString();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    // Convert inputstream to string
    static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line;

        // readLine drops line breaks, so a multi-line body comes back joined into one line.
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        inputStream.close();
        return result.toString();
    }
}
