package view.content;

import model.contents.Content;

/**
 * Shows the weather text of the content's file.
 */
public class WeatherBox extends TextBox {
	private static final long serialVersionUID = 1L;

	public WeatherBox(Content c, int width, int height) {
		super(c, width, height);
	}
}
