package de.mirorix.community;

import de.mirorix.activities.ActionBarActivity;

/**
 * Screen for a new current condition, started from the details menu with the "RELATED_OBJECT"
 * extra; the screen itself is not built yet.
 */
public class ConditionActivity extends ActionBarActivity {
}
