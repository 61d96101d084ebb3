package util;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import model.Preference;

public class PlayerUtilities {

    private static final int TIMEOUT_CONNECT = 2000;

    /**
     * One String[] for each non-empty line of the file, split on commas. The list can be changed;
     * it is empty when the file can't be read.
     */
    public static List<String[]> getArrayFromCSVFile(String fileName) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(Paths.get(fileName))) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.split(","));
                }
            }
        } catch (IOException e) {
            SysLogger.warn("Fails to read " + fileName, e);
        }
        return rows;
    }

    /**
     * The current box's folder of contents on the server, ending in "/".
     */
    public static String getRemoteImageDirectoryForCurrentBox() {
        Preference pref = Preference.getInstance();
        return pref.getServerURL() + "box/" + pref.getBoxID() + "/";
    }

    /**
     * True when the server accepts a connection within a short timeout.
     */
    public static boolean hasNetworkConnection() {
        try (Socket socket = new Socket()) {
            URL url = new URL(Preference.getInstance().getServerURL());
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            socket.connect(new InetSocketAddress(url.getHost(), port), TIMEOUT_CONNECT);
            return true;
        } catch (IOException e) {
            SysLogger.warn("No connection to the server: " + e.getMessage());
            return false;
        }
    }

    /**
     * A browser needs a display.
     */
    public static boolean isBrowserSupported() {
        return !GraphicsEnvironment.isHeadless();
    }
}
