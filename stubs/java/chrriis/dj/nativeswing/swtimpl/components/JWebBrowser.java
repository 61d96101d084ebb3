/*
 * Stand-in for DJ Native Swing's JWebBrowser, which no registry serves: only the members the
 * player calls, showing the page in a JavaFX WebView.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import chrriis.dj.nativeswing.NSOption;

public class JWebBrowser extends JFXPanel {
    private static final long serialVersionUID = 1L;

    private WebView view;

    public JWebBrowser(NSOption... options) {
        Platform.setImplicitExit(false);
    }

    /** The stand-in has no bars: the page takes the whole component. */
    public void setBarsVisible(boolean visible) {
    }

    public void navigate(String url) {
        Platform.runLater(() -> {
            if (view == null) {
                view = new WebView();
                setScene(new Scene(view));
            }
            view.getEngine().load(url);
        });
    }

    public void disposeNativePeer() {
        Platform.runLater(() -> {
            if (view != null) {
                view.getEngine().load(null);
            }
        });
    }
}
