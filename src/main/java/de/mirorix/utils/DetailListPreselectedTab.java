package de.mirorix.utils;

/**
 * The tabs of the object list that a caller can open first (extra "startTabKey").
 */
public enum DetailListPreselectedTab {
	DISTANCE,
	RANKING,
	DATE
}
