package de.mirorix.qrcode;

import de.mirorix.activities.ActionBarActivity;

/**
 * Declared for the menu; the screen itself is not built yet.
 */
public class QRCodeHelpActivity extends ActionBarActivity {
}
