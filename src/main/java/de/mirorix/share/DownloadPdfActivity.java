package de.mirorix.share;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.fragments.GeneralTermsFragment;
import de.mirorix.utils.Log;

/**
 * Downloads the PDF of a tour (extras TOURID, TOURTITLE, TOURLENGTH in metres): the user accepts
 * the general terms (PdfGeneralTermsFragment, which can show them in a GeneralTermsFragment),
 * picks a layout (PdfLayoutSelectionFragment, when extended layout options are on) and the
 * system's download manager loads the PDF that the PdfCreationBackendFragment requests from the
 * PDF host into the downloads folder.
 */
public class DownloadPdfActivity extends ActionBarActivity implements PdfGeneralTermsFragment.IPdfGeneralTermsListener,
		PdfLayoutSelectionFragment.IPdfLayoutSelectionListener {

	private static final String TAG_BACKEND = "pdfCreationBackend";

	private PdfCreationBackendFragment mBackend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_pdf_activity);
		// EXTRA_HEADER_TEXT comes from the base activity. The default title is set only when the
		// caller gave no header.
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.PDF_herunterladen);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation, the fragment manager restores the backend under its tag. Reusing it
		// avoids adding a second one.
		mBackend = (PdfCreationBackendFragment) fragmentManager.findFragmentByTag(TAG_BACKEND);
		if (mBackend == null) {
			mBackend = new PdfCreationBackendFragment();
			mBackend.setArguments(createTourArguments());
			fragmentManager.beginTransaction().add(mBackend, TAG_BACKEND).commit();
		}
		// Only on first creation: after recreation the fragment manager restores whatever fragment
		// the container held.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction()
					.add(R.id.download_pdf_fragment_container, new PdfGeneralTermsFragment()).commit();
		}
	}

	// PdfGeneralTermsFragment ====================================================================

	@Override
	public void onReadGeneralTerms() {
		// On the back stack, so Back returns from the terms to the acceptance screen.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.download_pdf_fragment_container, new GeneralTermsFragment()).addToBackStack(null).commit();
	}

	/**
	 * Also reached from the GeneralTermsFragment, where any tap on the terms accepts them.
	 */
	@Override
	public void onGeneralTermsAccepted() {
		if (AppProperties.extendedPdfLayoutOptions()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Pops the terms off the back stack, so Back from the layout choice does not show them
			// again. The pop is immediate so the replace below acts on the container as it is
			// afterwards.
			fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			Fragment layoutSelection = new PdfLayoutSelectionFragment();
			layoutSelection.setArguments(createTourArguments());
			fragmentManager.beginTransaction().replace(R.id.download_pdf_fragment_container, layoutSelection).commit();
		} else {
			// without the layout choice the PDF shows the complete tour as last chosen
			PdfLayoutOptions options = new PdfLayoutOptions(PdfLayoutOptions.LayoutType.COMPLETE_TOUR);
			// The saved scale may not fit this tour. getMapScaleCode then falls back to the most
			// detailed allowed scale.
			options.setMapScale(Setting.pdfLayout().mapScale());
			options.includePictures(Setting.pdfLayout().includePictures());
			onLayoutSelected(options);
		}
	}

	@Override
	public void onCancelGeneralTerms() {
		finish();
	}

	// PdfLayoutSelectionFragment =================================================================

	/**
	 * Hands the PDF request to the download manager and closes the screen.
	 */
	@Override
	public void onLayoutSelected(PdfLayoutOptions options) {
		// Set first, because the download request is built from these options.
		mBackend.setOptions(options);
		try {
			DownloadManager.Request request = mBackend.createDownloadRequest();
			// The title is null when the caller gave no TOURTITLE.
			request.setTitle(getIntent().getStringExtra("TOURTITLE"));
			DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.enqueue(request);
			Toast.makeText(this, R.string.Das_PDF_wird_heruntergeladen_, Toast.LENGTH_LONG).show();
		} catch (IllegalStateException e) {
			// the downloads folder of the external storage cannot be used
			Log.e(getClass(), "PDF not requested: " + e.getMessage());
			Toast.makeText(this, R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_,
					Toast.LENGTH_LONG).show();
		}
		// Closes in both cases. A queued download goes on in the download manager without this
		// screen.
		finish();
	}

	private Bundle createTourArguments() {
		Bundle arguments = new Bundle();
		arguments.putString("TOURID", getIntent().getStringExtra("TOURID"));
		arguments.putString("TOURTITLE", getIntent().getStringExtra("TOURTITLE"));
		// A missing TOURLENGTH becomes 0, which allows every map scale.
		arguments.putInt("TOURLENGTH", getIntent().getIntExtra("TOURLENGTH", 0));
		return arguments;
	}
}
