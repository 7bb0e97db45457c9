package de.mirorix.objects;

/**
 * The rating of a tour ("rating" in the content API's JSON).
 */
public class Rating {

	/** 1 (easy) to 3 (difficult) */
	private int difficulty = -1;

	/**
	 * @return 1 (easy) to 3 (difficult), -1 when unknown
	 */
	public int getDifficulty() {
		return difficulty;
	}
}
