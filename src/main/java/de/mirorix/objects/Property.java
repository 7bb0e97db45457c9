package de.mirorix.objects;

/**
 * A tagged text of a hut or ski resort ({"tag", "text"} in the content API's JSON), e.g. the tag
 * "Breakfast" with the text "Frühstück".
 */
public class Property {

	private String tag;
	private String text;

	/**
	 * Either value may be null; nothing is checked.
	 */
	public Property(String tag, String text) {
		this.tag = tag;
		this.text = text;
	}

	public String getTag() {
		return tag;
	}

	public String getText() {
		return text;
	}
}
