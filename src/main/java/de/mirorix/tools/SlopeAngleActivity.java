package de.mirorix.tools;

import de.mirorix.activities.ActionBarActivity;

/**
 * Declared for the menu; the screen itself is not built yet.
 */
public class SlopeAngleActivity extends ActionBarActivity {
}
