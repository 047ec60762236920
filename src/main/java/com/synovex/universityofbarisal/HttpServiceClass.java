/*
 * Sends a POST with no body through HttpURLConnection and keeps the outcome in fields that the
 * three getters read once ExecutePostRequest returns. A 200 fills response and any other code
 * fills errorMessage, while the other field keeps its earlier value, which is null on a fresh
 * instance. A failure to connect is thrown as IOException, so the getters should be read only
 * after the call returns normally.
 */
package com.synovex.universityofbarisal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts to one address and keeps what came back: the response code, the body of a 200 answer and
 * the server's message for any other answer.
 */
public class HttpServiceClass {

    private String url;
    private int responseCode;
    private String response;
    private String errorMessage;

    public HttpServiceClass(String url) {
        this.url = url;
    }

    public void ExecutePostRequest() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Closing the output stream without writing to it sends the POST with an empty body.
            connection.getOutputStream().close();

            responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line gets a newline back and a
                    // non-empty body always ends with one.
                    body.append(line).append('\n');
                }
                reader.close();
                response = body.toString();
            } else {
                errorMessage = connection.getResponseMessage();
            }
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
