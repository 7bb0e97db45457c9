/*
 * Shows and changes the offline settings: a switch writes the offline mode straight to
 * Setting.map(), a list button picks the map folder through OfflineManager, and two rows show how
 * much space the offline maps and the images and media take and delete them after a confirmation.
 * Choosing a folder can pass through up to two more dialogs, one for the path on an additional SD
 * card and one for a typed folder. Every folder change and every finished delete ends in
 * updateFilesizes, which reloads both file descriptions from OfflineManager and starts a new
 * background measurement. At most one FilesizeTask is referenced at a time: the previous one is
 * cancelled before a new one starts, and the current one is cancelled in onDestroy.
 */
package de.mirorix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.Setting;
import de.mirorix.community.Property;
import de.mirorix.community.SelectPropertyDialog;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.saveoffline.DeleteFilesTask;
import de.mirorix.saveoffline.FileDescription;
import de.mirorix.saveoffline.OfflineManager;
import de.mirorix.utils.DownloadProgressDialog;
import de.mirorix.views.KeyValueRowActionView;
import de.mirorix.views.ListButton;
import de.mirorix.views.NamedItemsView;
import de.mirorix.views.Switch;
import de.mirorix.views.TitleInputDialog;

import java.io.File;

/**
 * The offline settings (menu://offlineSettings): the offline mode (map data only over Wi-Fi), the
 * folder of the offline maps (internal storage, an additional SD card, or folders of the user's
 * choice) and the space that the offline maps and the images and media take, each of which can
 * be deleted.
 */
public class SettingsActivity extends ActionBarActivity {

	private OfflineManager mOfflineManager;
	private ListButton mMapDirectoryButton;
	private KeyValueRowActionView mMapFilesRow;
	private KeyValueRowActionView mMediaFilesRow;
	/**
	 * Replaced on each updateFilesizes, so after a folder change the delete row acts on the files
	 * of the new folder; askAndDelete does nothing while it is null.
	 */
	private FileDescription mMapFiles;
	private FileDescription mMediaFiles;
	/**
	 * The measurement that is running or last started; kept so it can be cancelled before a new
	 * one starts and when the screen is destroyed.
	 */
	private FilesizeTask mFilesizeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		// A header text given by the caller takes precedence; the default title is set only
		// without one.
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Offline_Einstellungen);
		}
		mOfflineManager = new OfflineManager(this);

		Switch offlineMode = (Switch) findViewById(R.id.settings_offline_mode);
		// The stored value is set before the listener is attached, so filling in the switch does
		// not write the setting back.
		offlineMode.setChecked(Setting.map().offlineModeEnabled());
		offlineMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Setting.map().setOfflineModeEnabled(isChecked);
			}
		});

		mMapDirectoryButton = (ListButton) findViewById(R.id.settings_map_directory);
		mMapDirectoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMapDirectory();
			}
		});

		mMapFilesRow = (KeyValueRowActionView) findViewById(R.id.settings_map_files);
		mMapFilesRow.setKeyText(getString(R.string.Offline_Karten));
		mMapFilesRow.setImage(R.drawable.ic_loeschen);
		mMapFilesRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askAndDelete(mMapFiles, R.string.Wollen_Sie_die_Offline_Karten_wirklich_loeschen_);
			}
		});

		mMediaFilesRow = (KeyValueRowActionView) findViewById(R.id.settings_media_files);
		mMediaFilesRow.setKeyText(getString(R.string.Bilder_und_Medieninhalte));
		mMediaFilesRow.setImage(R.drawable.ic_loeschen);
		mMediaFilesRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askAndDelete(mMediaFiles, R.string.Wollen_Sie_die_Bilder_und_Medieninhalte_wirklich_loeschen_);
			}
		});

		// Fills in the folder name and starts measuring only after all views and listeners are
		// set, because updateFilesizes writes into both rows.
		showMapDirectory();
		updateFilesizes();
	}

	@Override
	protected void onDestroy() {
		if (mFilesizeTask != null) {
			// The loop in doInBackground checks isCancelled between descriptions, so measuring
			// stops after the current description.
			mFilesizeTask.cancel(false);
		}
		super.onDestroy();
	}

	// ------------------------------------------------------------------ map folder

	private void showMapDirectory() {
		mMapDirectoryButton.setText(mOfflineManager.getSelectedMapDirectoryName());
	}

	/**
	 * Offers the map folders (OfflineManager.getMapDirectoryEntries); "add a folder" asks for a
	 * folder, an additional SD card with several folders asks which of them.
	 */
	private void selectMapDirectory() {
		SelectPropertyDialog dialog = new SelectPropertyDialog(this, R.string.Kartenordner);
		dialog.setOnItemSelectedListener(new SelectPropertyDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(NamedItemsView.NamedItem item) {
				// When setMapDirectory returns false, the entry needs a typed folder, so the input
				// dialog opens instead. On true the folder is already set; the refresh runs at
				// once, and a later choice in the SD card dialog refreshes again.
				if (mOfflineManager.setMapDirectory(item)) {
					if (item.getId() == OfflineManager.KEY_EXTERNAL_STORAGE) {
						selectAdditionalSdcardPath();
					}
					onMapDirectoryChanged();
				} else {
					enterMapDirectory();
				}
			}
		});
		dialog.selectItem(mOfflineManager.getMapDirectoryEntries());
	}

	/**
	 * Lets the user choose the folder of the additional SD card when there are several.
	 */
	private void selectAdditionalSdcardPath() {
		Property paths = mOfflineManager.getAdditionalSdcardPathEntries();
		// With one path or none no dialog appears, and the stored SD card folder is not changed
		// here.
		if (paths.getChildren().size() > 1) {
			SelectPropertyDialog dialog = new SelectPropertyDialog(this, R.string.Externer_Speicher);
			dialog.setOnItemSelectedListener(new SelectPropertyDialog.OnItemSelectedListener() {
				@Override
				public void onItemSelected(NamedItemsView.NamedItem item) {
					Setting.offline().setAdditionalSdDirectory(item.getName());
					onMapDirectoryChanged();
				}
			});
			dialog.selectItem(paths);
		}
	}

	/**
	 * Asks for a folder of the user's choice; it must be writable (it is created when missing).
	 */
	private void enterMapDirectory() {
		String current = Setting.offline().getManualDirectory();
		// Without a stored folder the input starts from the root of the external storage.
		if (current == null) {
			current = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		TitleInputDialog.create(this, new TitleInputDialog.ITitleInputListener() {
			@Override
			public void onTitleEntered(String title) {
				Setting.offline().setManualDirectory(title.trim());
				onMapDirectoryChanged();
			}
		}).setTitleAcceptor(new TitleInputDialog.ITitleInputAcceptor() {
			@Override
			public boolean acceptTitle(String title) {
				// The text is trimmed here just as in onTitleEntered, so the folder that is
				// checked is the folder that gets stored; for example "/sdcard/maps " is checked
				// and saved as "/sdcard/maps". A missing folder is created by the check itself,
				// and the text is accepted only if it then is a writable directory.
				File directory = new File(title.trim());
				if (!directory.exists()) {
					directory.mkdirs();
				}
				return directory.isDirectory() && directory.canWrite();
			}
		}).setNotAcceptedMessage(R.string.In_diesen_Ordner_kann_nicht_geschrieben_werden_)
				.setCaption(R.string.Verzeichnis_hinzufuegen)
				.setConfirmCaption(R.string.Uebernehmen)
				.setCancelCaption(R.string.Abbrechen)
				.setEditText(current)
				.show();
	}

	private void onMapDirectoryChanged() {
		showMapDirectory();
		updateFilesizes();
	}

	// ------------------------------------------------------------------ sizes and deleting

	private void updateFilesizes() {
		// Reloaded rather than kept, since the folder may have changed and the descriptions then
		// point to other files.
		mMapFiles = mOfflineManager.loadMapFiles();
		mMediaFiles = mOfflineManager.loadMediaFiles();
		// Placeholder shown until the new sizes arrive in onPostExecute.
		mMapFilesRow.setValueText("…");
		mMediaFilesRow.setValueText("…");
		if (mFilesizeTask != null) {
			mFilesizeTask.cancel(false);
		}
		mFilesizeTask = new FilesizeTask();
		// The argument order fixes the result order: sizes[0] is shown in the map row and sizes[1]
		// in the media row.
		mFilesizeTask.runOnThreadPool(mMapFiles, mMediaFiles);
	}

	/**
	 * Measures the files of the descriptions in the background and shows their sizes.
	 */
	private class FilesizeTask extends AsynchronousTask<FileDescription, Void, long[]> {

		@Override
		protected long[] doInBackground(FileDescription... descriptions) {
			// Entries not reached because of a cancel stay 0.
			long[] sizes = new long[descriptions.length];
			for (int i = 0; i < descriptions.length && !isCancelled(); i++) {
				sizes[i] = descriptions[i].getFilesSize(null);
			}
			return sizes;
		}

		@Override
		protected void onPostExecute(long[] sizes) {
			mMapFilesRow.setValueText(DownloadProgressDialog.bytesToString(sizes[0]));
			mMediaFilesRow.setValueText(DownloadProgressDialog.bytesToString(sizes[1]));
		}
	}

	private void askAndDelete(final FileDescription files, int questionResId) {
		// Without a loaded description there is nothing to ask about or delete.
		if (files == null) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(files.getCaption()).setMessage(questionResId)
				.setPositiveButton(R.string.Loeschen, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mOfflineManager.deleteFiles(new DeleteFilesTask.FilesDeletedListener() {
							@Override
							public void onFilesDeleted() {
								// Deleting finishes asynchronously; the sizes are measured again
								// only if the screen is still open, so the rows show the space
								// that is left.
								if (!isFinishing()) {
									updateFilesizes();
								}
							}
						}, files);
					}
				}).setNegativeButton(R.string.Abbrechen, null).show();
	}
}
