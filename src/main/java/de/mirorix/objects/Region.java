package de.mirorix.objects;

/**
 * A region of the content API's region tree.
 */
public class Region {

	protected String id;
	protected String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
