package model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import util.SysLogger;

/**
 * The player's settings, read once from player.properties on the classpath. A system property of
 * the same name overrides a key.
 */
public class Preference {

    private static Preference instance = null;
    private final Properties props = new Properties();

    private Preference() {
        try (InputStream in = Preference.class.getResourceAsStream("/player.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            SysLogger.err("Fails to read player.properties", e);
        }
    }

    public static synchronized Preference getInstance() {
        if (instance == null) {
            instance = new Preference();
        }
        return instance;
    }

    private String get(String key) {
        return System.getProperty(key, props.getProperty(key, "")).trim();
    }

    private int getInt(String key) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Base URL of the player's server, ending in "/".
     */
    public String getServerURL() {
        return get("serverURL");
    }

    public String getBoxID() {
        return get("boxID");
    }

    public boolean isCheckUpdates() {
        return Boolean.parseBoolean(get("checkUpdates"));
    }

    /**
     * 11 selects the Windows Media Player panel, any other value VLC.
     */
    public int getMediaPlayer() {
        return getInt("mediaPlayer");
    }

    /**
     * 1 selects the JavaFX browser, any other value JWebBrowser.
     */
    public int getWebBrowserType() {
        return getInt("webBrowserType");
    }

    /**
     * Milliseconds before the end at which the Windows Media Player panel rewinds.
     */
    public int getWmpTune() {
        return getInt("wmpTune");
    }

    /**
     * Seconds of replays after which the Windows Media Player panel stops.
     */
    public int getWmpTuneTime() {
        return getInt("wmpTuneTime");
    }

    public boolean isMultiPList() {
        return Boolean.parseBoolean(get("multiPList"));
    }

    public boolean isPreLoad() {
        return Boolean.parseBoolean(get("preLoad"));
    }

    public boolean isLoadImageFromDist() {
        return Boolean.parseBoolean(get("loadImageFromDist"));
    }
}
