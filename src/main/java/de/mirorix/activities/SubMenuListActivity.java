package de.mirorix.activities;

/**
 * Declared for the menu; the screen itself is not built yet.
 */
public class SubMenuListActivity extends ActionBarActivity {
}
