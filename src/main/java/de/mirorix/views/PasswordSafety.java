package de.mirorix.views;

import android.graphics.Color;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * Class to model the safety of a password.
 */
public class PasswordSafety {

	private int mDescriptionId;

	private int mColor;

	private int mSqareCount;

	/**
	 * Instances come only from the factory methods; the square count runs from 0 to 5.
	 */
	private PasswordSafety(int descriptionId, int color, int squareCount) {
		mDescriptionId = descriptionId;
		mColor = color;
		mSqareCount = squareCount;
	}

	public static PasswordSafety none() {
		return new PasswordSafety(R.string.Passwort_unsicher,
				Color.parseColor("#cdcdcd"), 0);
	}

	public static PasswordSafety veryLow() {
		return new PasswordSafety(R.string.Passwort_sehr_schwach,
				Color.parseColor("#ad0f03"), 1);
	}

	public static PasswordSafety low() {
		return new PasswordSafety(R.string.Passwort_schwach,
				Color.parseColor("#ffae00"), 2);
	}

	public static PasswordSafety medium() {
		return new PasswordSafety(R.string.Passwort_maessig,
				Color.parseColor("#e7ea04"), 3);
	}

	public static PasswordSafety good() {
		return new PasswordSafety(R.string.Passwort_gut,
				Color.parseColor("#7ecd22"), 4);
	}

	public static PasswordSafety veryGood() {
		return new PasswordSafety(R.string.Passwort_sehr_gut,
				Color.parseColor("#2d8001"), 5);
	}

	/**
	 * Returns the safety rating of a password.
	 * 
	 * @param password
	 *            the password to rate
	 */
	public static PasswordSafety getSafety(String password) {

		int score = getPasswordStrength(password);

		// Only an empty password gives none(). A null password throws here even though the
		// strength check accepts null. Steps are 20 points wide.
		return (password.length() == 0) ? none()
				: score < 20 ? veryLow() : score < 40 ? low() : score < 60 ? medium()
						: score < 80 ? good() : veryGood();
	}

	public int getDescriptionId() {
		return mDescriptionId;
	}

	public int getColor() {
		return mColor;
	}

	public int getSquareCount() {
		return mSqareCount;
	}

	/**
	 * Checks password strength based on conditions:
	 * <ul>
	 * <li>length</li>
	 * <li>use of upper case letters</li>
	 * <li>use of lower case letters</li>
	 * <li>use of numbers</li>
	 * <li>use of special characters</li>
	 * <li>bonus points for middle characters and deductions</li>
	 * </ul>
	 * 
	 * @param sPassword
	 *            the password to rate
	 * @return the strength from 0 to 100
	 */
	private static int getPasswordStrength(String sPassword) {

		if (sPassword == null || sPassword.length() == 0) {
			return 0;
		}

		// Initialize variables
		int nAlphaUC = 0;
		int nAlphaLC = 0;
		int nNumber = 0;
		int nSymbol = 0;
		int nMidChar = 0;
		int nRepChar = 0;
		int nRepInc = 0;
		int nConsecAlphaUC = 0;
		int nConsecAlphaLC = 0;
		int nConsecNumber = 0;
		int nSeqAlpha = 0;
		int nSeqNumber = 0;
		int nSeqSymbol = 0;

		// The umlauts count as upper-case letters, and ß and the umlauts count as lower-case
		// letters.
		String sAlphasUC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00dc";
		String sAlphasLC = "abcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00fc\u00df";
		String sNumerics = "0123456789";
		// This is a regex for one character. An underscore matches no class, so it adds only to
		// the length score.
		String sSymbols = "[^a-zA-Z0-9_]";

		int nMultLength = 4;

		// PASSWORD LENGTH
		int length = sPassword.length();
		// Each character is worth 4 base points, e.g. 8 characters give 32.
		int nScore = length * nMultLength;

		String tmpAlphaUC = "";
		String tmpAlphaLC = "";
		String tmpNumber = "";

		for (int i = 0; i < length; i++) {
			String currentCharacter = sPassword.substring(i, i + 1);
			if (sAlphasUC.contains(currentCharacter)) {
				// A repeat counts only against the last character of the same class, so "AbA"
				// counts one consecutive upper-case letter.
				if (tmpAlphaUC.length() > 0 && tmpAlphaUC.equals(currentCharacter)) {
					nConsecAlphaUC++;
				}
				tmpAlphaUC = currentCharacter;
				nAlphaUC++;
			} else if (sAlphasLC.contains(currentCharacter)) {
				if (tmpAlphaLC.length() > 0 && tmpAlphaLC.equals(currentCharacter)) {
					nConsecAlphaLC++;
				}
				tmpAlphaLC = currentCharacter;
				nAlphaLC++;
			} else if (sNumerics.contains(currentCharacter)) {
				if (i > 0 && i < length - 1) {
					nMidChar++;
				}
				if (tmpNumber.length() > 0 && tmpNumber.equals(currentCharacter)) {
					nConsecNumber++;
				}
				tmpNumber = currentCharacter;
				nNumber++;
			} else if (currentCharacter.matches(sSymbols)) {
				if (i > 0 && i < length - 1) {
					nMidChar++;
				}
				nSymbol++;
			}

			// Internal loop through password to check for duplicate characters
			boolean bCharExists = false;
			for (int j = 0; j < length; j++) {
				if (sPassword.charAt(i) == sPassword.charAt(j) && i != j) {
					bCharExists = true;
					// Deduction is incremented each time a new match is discovered,
					// based on the password length divided by the distance
					// between the identical characters
					nRepInc += Math.abs(length / (j - i));
				}
			}
			if (bCharExists) {
				nRepChar++;
				int nUnqChar = length - nRepChar;
				// The division is done in integers, so Math.ceil has no effect. nRepInc is
				// recomputed on every repeated character.
				nRepInc = (nUnqChar > 0) ? (int) Math.ceil(nRepInc / nUnqChar) : (int) Math
						.ceil(nRepInc);
			}
		}

		int nMultWeak = 2;
		int nMultNumber = 4;
		int nMultSymbol = 6;

		// LETTERS
		if (nAlphaUC > 0 && nAlphaUC < length) {
			// A bonus comes only when the password mixes cases or classes, e.g. 8 characters with
			// 2 upper-case letters add 12.
			nScore += ((length - nAlphaUC) * 2);
		}
		if (nAlphaLC > 0 && nAlphaLC < length) {
			nScore += ((length - nAlphaLC) * 2);
		}

		// NUMBERS
		if (nNumber > 0 && nNumber < length) {
			nScore += (nNumber * nMultNumber);
		}

		// SYMBOLS
		if (nSymbol > 0) {
			nScore += (nSymbol * nMultSymbol);
		}

		// MIDDLE CHARACTERS
		if (nMidChar > 0) {
			nScore += (nMidChar * nMultWeak);
		}

		// Only letters
		if ((nAlphaLC > 0 || nAlphaUC > 0) && nSymbol == 0 && nNumber == 0) {
			// An all-letter password loses its length again. Underscores do not count as symbols
			// here.
			nScore -= length;
		}
		// Only numbers
		if (nAlphaLC == 0 && nAlphaUC == 0 && nSymbol == 0 && nNumber > 0) {
			nScore -= length;
		}

		if (nRepChar > 0) { // Same character exists more than once
			nScore -= nRepInc;
		}

		// Consecutive Letters and Numbers
		if (nConsecAlphaUC > 0) {
			nScore -= (nConsecAlphaUC * nMultWeak);
		}
		if (nConsecAlphaLC > 0) {
			nScore -= (nConsecAlphaLC * nMultWeak);
		}
		if (nConsecNumber > 0) {
			nScore -= (nConsecNumber * nMultWeak);
		}

		// Sequential Letters, Numbers and Symbols
		if (nSeqAlpha > 0) {
			nScore += 0;
		}
		if (nSeqNumber > 0) {
			nScore += 0;
		}
		if (nSeqSymbol > 0) {
			nScore += 0;
		}

		// The score is clamped to 0 to 100, the range used by the thresholds in getSafety.
		if (nScore > 100) {
			nScore = 100;
		} else if (nScore < 0) {
			nScore = 0;
		}

		return nScore;
	}
}
