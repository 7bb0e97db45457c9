package de.mirorix.community;

import de.mirorix.activities.ActionBarActivity;

/**
 * Declared for the menu; the screen itself is not built yet.
 */
public class CommunityActivity extends ActionBarActivity {
}
