/*
 * Embeds a native JWebBrowser with its bars hidden and points it at the content's page;
 * JFXBrowserBox.toURL turns a local path into a file URL. release disposes the native peer.
 */
package view.content;

import java.awt.BorderLayout;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import model.contents.Content;

/**
 * Shows the content's page in a JWebBrowser.
 */
public class DJBrowserBox extends BrowserBox {
	private static final long serialVersionUID = 1L;

	private final JWebBrowser browser = new JWebBrowser(new NSOption[0]);

	public DJBrowserBox(Content c, int width, int height) {
		super(c, width, height);
		setLayout(new BorderLayout());
		browser.setBarsVisible(false);
		browser.navigate(JFXBrowserBox.toURL(c.getLocalhtmlPath()));
		add(browser, BorderLayout.CENTER);
	}

	@Override
	public void release() {
		browser.disposeNativePeer();
	}
}
