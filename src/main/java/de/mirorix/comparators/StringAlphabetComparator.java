package de.mirorix.comparators;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders texts alphabetically by the German rules (umlauts beside their base letters, case
 * ignored); null sorts last.
 */
public class StringAlphabetComparator implements Comparator<String> {

	private final Collator mCollator;

	public StringAlphabetComparator() {
		mCollator = Collator.getInstance(Locale.GERMAN);
		// SECONDARY ignores case but not accents: "a" equals "A", "a" differs from "ä".
		mCollator.setStrength(Collator.SECONDARY);
	}

	@Override
	public int compare(String text1, String text2) {
		if (text1 == null || text2 == null) {
			// A null text comes after every text; two nulls are equal.
			return text1 == null ? (text2 == null ? 0 : 1) : -1;
		}
		return mCollator.compare(text1, text2);
	}
}
