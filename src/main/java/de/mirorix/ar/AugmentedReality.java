package de.mirorix.ar;

import de.mirorix.activities.ActionBarActivity;

/**
 * Declared for the menu; the screen itself is not built yet.
 */
public class AugmentedReality extends ActionBarActivity {
}
