/*
 * Sends one ID check as a POST form to the address in the VASGATE_URL property, which is read
 * again at each call.
 */
package com.gh.bankit.util;

import com.test.general.util.DataPipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Vasgate {

    /**
     * Posts the ID, form-encoded, to the VAS gateway at VASGATE_URL and returns its answer; throws when the gateway
     * can't be reached or answers an error.
     */
    public static String doPost(String idType, String idNumber) throws IOException {
        // Only the values are encoded, so a space or & inside an ID stays inside its own field; a
        // null idType or idNumber throws NullPointerException here, before any connection is
        // opened.
        String form = "ID_TYPE=" + URLEncoder.encode(idType, "UTF-8") + "&ID_NUMBER=" + URLEncoder.encode(idNumber, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(DataPipe.property.getProperty("VASGATE_URL")).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the status sends the request and waits for the answer; for a 4xx or 5xx status
        // the getInputStream below throws IOException, so an error body is never returned.
        System.out.println("Vasgate::doPost() - responseCode: " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
