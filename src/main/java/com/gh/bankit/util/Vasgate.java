package com.gh.bankit.util;

import com.test.general.util.DataPipe;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Vasgate {

    /**
     * Posts the ID, form-encoded, to the VAS gateway at VASGATE_URL; returns its answer on HTTP 200, else "".
     */
    public static String doPost(String idType, String idNumber) {
        String resp = "";
        try {
            String form = "ID_TYPE=" + URLEncoder.encode(idType, "UTF-8") + "&ID_NUMBER=" + URLEncoder.encode(idNumber, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(DataPipe.property.getProperty("VASGATE_URL")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int responseCode = connection.getResponseCode();
            System.out.println("Vasgate::doPost() - responseCode: " + responseCode);
            if (responseCode == 200) {
                resp = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception ex) {
            System.out.println("Vasgate::doPost()::" + ex);
        }
        return resp;
    }
}
