package view.content;

import java.awt.BorderLayout;
import java.io.File;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import model.contents.Content;

/**
 * Shows the content's page in a JavaFX WebView.
 */
public class JFXBrowserBox extends BrowserBox {
	private static final long serialVersionUID = 1L;

	private final JFXPanel panel = new JFXPanel();
	WebView webView;

	public JFXBrowserBox(Content c, int width, int height) {
		super(c, width, height);
		Platform.setImplicitExit(false);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		String url = toURL(c.getLocalhtmlPath());
		Platform.runLater(() -> {
			webView = new WebView();
			panel.setScene(new Scene(webView));
			webView.getEngine().load(url);
		});
	}

	/**
	 * A web address as it is, a local path as a file URL.
	 */
	static String toURL(String path) {
		return path.contains("://") ? path : new File(path).toURI().toString();
	}

	@Override
	public void release() {
		Platform.runLater(() -> {
			if (webView != null) {
				webView.getEngine().load(null);
			}
		});
	}
}
