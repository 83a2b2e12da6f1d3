package app.model;

/**
 * Props:
 * 	text - Field to set text value to display
 */

public class Label {
	/**
	 * Plain holder without Gson annotations; text stays null until assigned.
	 */
	public String text;
}
