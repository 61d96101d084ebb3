package view.content;

import model.contents.Content;

/**
 * Shows a real-estate listing CSV file as a table.
 */
public class RealEstateListingBox extends TableBox {
	private static final long serialVersionUID = 1L;

	public RealEstateListingBox(Content c, int width, int height) {
		super(c, width, height);
	}
}
