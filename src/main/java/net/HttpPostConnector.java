/*
 * Sends a prepared body to a URL with HTTP POST and keeps the response text for later reading. The
 * constructor stores the target and body. post refuses when update checks are disabled or no
 * network is available, writes the body, and on a 200 reply joins the response lines into result.
 * getResult returns whatever the last successful post stored. The static token helpers build query
 * strings carrying the box id.
 */
package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;

import model.Preference;

import util.PlayerUtilities;
import util.SysLogger;

public class HttpPostConnector {

    /**
     * Stays null until a 200 reply is read, and a later failed post leaves the earlier value in
     * place.
     */
    private String result = null;
    private URL url = null;
    private String data;
    private boolean dmbunoapp = true;
    private static final String className = HttpPostConnector.class.getName();

    /**
     * Differs from getBoxTokenForAutoUpdate only by the added requestFrom parameter.
     */
    public static String getBoxToken() {
        return "menuboxid=" + Preference.getInstance().getBoxID() + "&requestFrom=unoappplayer" + "&updatetoken=" + "UPDATE_TOKEN_PLACEHOLDER";
    }

    public static String getBoxTokenForAutoUpdate() {
        return "menuboxid=" + Preference.getInstance().getBoxID() + "&updatetoken=" + "UPDATE_TOKEN_PLACEHOLDER";
    }
    /**
     * Milliseconds: 10 seconds to connect, 15 seconds per read.
     */
    public static final int TIMEOUT_CNN = 10000;
    private static final int TIMEOUT_READ = 15000;

    public HttpPostConnector(URL url, String data) {
        this.url = url;
        this.data = data;
    }

    public boolean post() {
        if (!Preference.getInstance().isCheckUpdates()) {
            SysLogger.info("post: checking update disabled");
            return false;
        } else if (!PlayerUtilities.hasNetworkConnection()) {
            return false;
        }

        SysLogger.info("[" + Calendar.getInstance().getTime() + "] " + "POST: " + url + "?" + data);

        boolean posted = false;

        HttpURLConnection conn = null;
        OutputStreamWriter wr = null;
        BufferedReader rd = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Enabling output makes HttpURLConnection send a POST instead of a GET.
            conn.setDoOutput(true);

            conn.setConnectTimeout(TIMEOUT_CNN);
            conn.setReadTimeout(TIMEOUT_READ);

            // The body is written exactly as given, using the platform default charset, so callers
            // must supply any URL encoding.
            wr = new OutputStreamWriter(conn.getOutputStream());
            try {
                wr.write(data);
                wr.flush();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a reply of "a" and "b" on two lines is stored
                    // as "ab".
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }

                    result = sb.toString();

                    // True only for a 200 reply whose body was read completely; any other code or
                    // exception leaves it false.
                    posted = true;

                    SysLogger.info("POST: 200OK " + result);

                } else {

                    SysLogger.info("POST: " + conn.getResponseCode() + " " + conn.getResponseMessage());
                }
            } finally {
                if (rd != null) {
                    rd.close();
                }
                wr.close();
            }

        } catch (UnknownHostException e) {
            SysLogger.warn("", e);
        } catch (ConnectException e) {
            SysLogger.warn("", e);
        } catch (SocketTimeoutException e) {
            SysLogger.warn("", e);
        } catch (IOException e) {
            SysLogger.warn("", e);
        } catch (Exception e) {
            SysLogger.warn("", e);
        } catch (Error er) {
            // Errors are caught as well, so even an out-of-memory failure here ends with false
            // instead of propagating.
            SysLogger.err("Error ", er);
        } finally {
            conn.disconnect();
        }

        return posted;
    }

    public synchronized String getResult() {
        return this.result;
    }
}
