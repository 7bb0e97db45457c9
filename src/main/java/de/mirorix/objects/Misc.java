package de.mirorix.objects;

import java.util.ArrayList;

/**
 * Texts and ratings of a ski resort ("misc" in its JSON): the ski and nordic texts, the infogram
 * (tags ski, snowpark, nordic, hiking, family, apresski with 0 to 5 stars as text) and the family
 * offers (tags like childsSkiSchool with the text "true" or "false").
 */
public class Misc {

	/**
	 * Each text is null when the JSON does not have it.
	 */
	private String skiText;
	private String nordicText;
	/**
	 * The field names follow the JSON names exactly, including "infogramm".
	 */
	private Infogramm infogramm;
	private FamilyClassification familyClassification;

	public String getSkiText() {
		return skiText;
	}

	public String getNordicText() {
		return nordicText;
	}

	public Infogramm getInfogramm() {
		return infogramm;
	}

	public FamilyClassification getFamilyClassification() {
		return familyClassification;
	}

	/**
	 * Star ratings of the resort's parts.
	 */
	public static class Infogramm {

		/**
		 * The stars come as text; a caller has to parse them to compare. Null when the JSON has
		 * none.
		 */
		private ArrayList<Property> property;

		public ArrayList<Property> getProperty() {
			return property;
		}
	}

	/**
	 * The resort's offers for families.
	 */
	public static class FamilyClassification {

		/**
		 * Each value is the text "true" or "false", not a boolean; null when absent.
		 */
		private ArrayList<Property> property;

		public ArrayList<Property> getProperty() {
			return property;
		}
	}
}
