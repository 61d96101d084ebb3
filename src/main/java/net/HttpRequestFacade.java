package net;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import model.Preference;

import util.SysLogger;

/**
 * The requests the player sends to its server.
 */
public class HttpRequestFacade {

    /**
     * Reports a player error to the server's error address. False when it was not posted.
     */
    public static boolean postPlayerException(String level, String message, String type) {
        try {
            URL url = new URL(Preference.getInstance().getServerURL() + "playerException");
            String data = HttpPostConnector.getBoxToken()
                    + "&level=" + URLEncoder.encode(level, "UTF-8")
                    + "&message=" + URLEncoder.encode(String.valueOf(message), "UTF-8")
                    + "&type=" + URLEncoder.encode(type, "UTF-8");
            return new HttpPostConnector(url, data).post();
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            SysLogger.warn("postPlayerException: ", e);
            return false;
        }
    }
}
