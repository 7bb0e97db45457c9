/*
 * Saves the selected tours or POIs for offline use in an AsyncTask. On the background thread it
 * first gets each detailed object: routing tours come from internal storage, GPX tracks from their
 * track file, and everything else from the web. While doing so it feeds the object's coordinates
 * into a MapSaver and collects linked POI ids, image requests and audio/video URLs in instance
 * lists. Later stages download the linked POIs, then the multimedia files, then the images, and
 * finally the map tiles through MapSaver, with this task acting as the tile listener for progress
 * and cancellation. Each result is a string resource id that onPostExecute shows as a Toast and
 * reports to the optional listener.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.Toast;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.images.ImageLoaderManager;
import de.mirorix.maps.MapLayer;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.maps.MapLayerSelectorTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.Images;
import de.mirorix.objects.Meta;
import de.mirorix.objects.Pois;
import de.mirorix.objects.Source;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.DownloadProgressDialog;
import de.mirorix.utils.GeometryCalculator;
import de.mirorix.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SaveContentsTask extends AsyncTask<TourOrPoi, Object, Integer> implements BlockingTileLoader.BlockingTileLoaderListener {

	private Context mContext;
	private DownloadProgressDialog progressDialog;
	private MapSaver mMapSaver;
	private SdcardHelper mSdcardHelper;
	private OAApiV1 api;
	private ArrayList<TourOrPoi> elementsToLoad;
	private ArrayList<String> linkedPois;
	private ArrayList<ImageLoaderManager.ImageToLoad> imagesToLoad;
	private List<String> mMultimediaFilesToLoad;
	private ISaveOfflineListener mListener;

	/**
	 * Per-item byte estimates, used both for the free-space checks before each stage and to turn
	 * item counts into progress bytes.
	 */
	private static final long DETAILED_TOURORPOI_SIZE_IN_BYTES = 1024 * 80; // ~
	// 80
	// kb
	// =
	// 81920
	// bytes
	private static final long AVERAGE_IMAGE_SIZE_IN_BYTES = 1024 * 100; // ~ 100
	// kb
	// =
	// 102400
	// bytes
	private static final long AVERAGE_MMFILE_SIZE_IN_BYTES = 1024 * 1024 * 5; // ~
	// 5
	// MB
	// =
	// 5242880
	// bytes

	private static final int PROGRESS_RESET = 0;
	/**
	 * Progress codes sent as the first publishProgress value; onProgressUpdate switches on them.
	 */
	private static final int PROGRESS_LOADING_DATA = 1;
	private static final int PROGRESS_LOADING_IMAGES = 2;
	private static final int PROGRESS_LOADING_TILES = 3;
	private static final int PROGRESS_LOADING_MMFILES = 4;

	/**
	 * The collecting lists start empty and only grow during doInBackground, so each instance
	 * serves a single run, which matches AsyncTask allowing execute only once.
	 */
	public SaveContentsTask(final Context context) {
		mContext = context;
		api = OAApiV1.instance(mContext);
		mSdcardHelper = SdcardHelper.instance();
		elementsToLoad = new ArrayList<TourOrPoi>();
		linkedPois = new ArrayList<String>();
		imagesToLoad = new ArrayList<ImageLoaderManager.ImageToLoad>();
		mMultimediaFilesToLoad = new ArrayList<String>();
	}

	/**
	 * The objects to save are passed straight to AsyncTask.execute, so calling run a second time
	 * on the same instance throws IllegalStateException.
	 */
	public void run(final TourOrPoi... params) {
		execute(params);
	}

	/**
	 * Optional: when no listener is set, results are only shown as a Toast.
	 */
	public void setListener(final ISaveOfflineListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is built on the UI thread before any background work. Its cancel button calls
		// cancel(false), which does not interrupt the thread; the loops and the tile loader poll
		// isCancelled() instead.
		progressDialog = new DownloadProgressDialog(mContext, "", true);
		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, MyApplication.getStringValue(R.string.Abbrechen),
				new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						SaveContentsTask.this.cancel(false);
					}
				});
		progressDialog.getPartOneTextView().setText(MyApplication.getStringValue(R.string.Download_des_Inhalts));
		progressDialog.getPartTwoTextView().setText(MyApplication.getStringValue(R.string.Download_der_Bilder));
		progressDialog.getPartThreeTextView().setText(MyApplication.getStringValue(R.string.Download_der_Karte));
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(final TourOrPoi... params) {
		mMapSaver = new MapSaver(mContext);
		// Without a mounted SD card or a MapSaver database, the run stops before anything is
		// downloaded.
		if (!mSdcardHelper.isSdcardMounted() || !mMapSaver.hasDatabase()) {
			return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
		}

		for (int i = 0; i < params.length; i++) {
			elementsToLoad.add(params[i]);
		}

		// An empty selection returns the "no selection" message instead of running the later
		// stages on empty lists.
		if (elementsToLoad.size() == 0) {
			return R.string.Sie_haben_keine_Auswahl_getroffen_;
		}

		// Example: 3 selected objects need 3 * 81920 = 245760 free bytes, or the run ends with the
		// storage message.
		long bytesToLoad = elementsToLoad.size() * DETAILED_TOURORPOI_SIZE_IN_BYTES;
		if (mSdcardHelper.bytesAvailableOnSdCard() < bytesToLoad) {
			return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
		} else {
			progressDialog.setBytesToLoad(bytesToLoad);
		}

		for (int i = 0; i < elementsToLoad.size(); i++) {

			if (isCancelled()) {
				break;
			}

			TourOrPoi toSave = elementsToLoad.get(i);
			DetailedTourOrPoi detailed = downloadDetailedTourOrPoi(toSave);
			// A single failed download ends the whole run, so nothing is added to the favorites
			// memo or the offline set.
			if (detailed == null) {
				return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
			}

			// The object's own position is added with the layers chosen for it, so the map area
			// around it is saved too.
			List<MapLayer> layers = getLayers(detailed);
			mMapSaver.addCoordinate(layers, detailed.getLatitude(), detailed.getLongitude());

			// collect all linked pois, trail and profile images
			addAdditionalTourData(detailed);

			// add images
			addImages(detailed);

			// add video and audio guide
			if (AppProperties.includeAudioGuide() || AppProperties.includeVideoGuide()) {
				// At most one URL per object is queued (audio is preferred over video); the files
				// themselves are fetched after the linked POIs.
				addMultimediaFile(detailed);
			}

			// progress
			publishProgress(PROGRESS_LOADING_DATA, i + 1, 2);
		}

		// The quota check uses the tile bytes MapSaver has gathered so far, i.e. the coordinates
		// and geometries of the selected objects.
		OfflineManager offlineManager = new OfflineManager(mContext);
		long mapBytesToLoad = mMapSaver.getBytesToLoad();
		if (!offlineManager.allowMapSaving(mapBytesToLoad)) {
			return R.string.Maximale_Offline_Speichermenge_erreicht_;
		}

		// load all linked pois
		bytesToLoad = linkedPois.size() * DETAILED_TOURORPOI_SIZE_IN_BYTES;
		// Linked POIs get their own space check. An example: 20 linked ids need 20 * 81920 =
		// 1638400 bytes free.
		if (mSdcardHelper.bytesAvailableOnSdCard() < bytesToLoad) {
			return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
		} else {
			progressDialog.setBytesToLoad(bytesToLoad);
		}

		// Resets the first progress bar so the linked POI count starts from zero.
		publishProgress(PROGRESS_RESET);
		for (int i = 0; i < linkedPois.size(); i++) {

			if (isCancelled()) {
				break;
			}

			String toSave = linkedPois.get(i);
			// Linked POIs are always fetched from the web by id, whatever type the parent tour
			// had.
			DetailedTourOrPoi linkedPoi = downloadLinkedPoi(toSave);
			if (linkedPoi == null) {
				return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
			}

			List<MapLayer> layersPoi = getLayers(linkedPoi);
			// Only linked POIs add their coordinates and media here; their images are not queued.
			mMapSaver.addCoordinate(layersPoi, linkedPoi.getLatitude(), linkedPoi.getLongitude());

			// add video and audio guide
			if (AppProperties.includeAudioGuide() || AppProperties.includeVideoGuide()) {
				addMultimediaFile(linkedPoi);
			}

			// progress
			publishProgress(PROGRESS_LOADING_DATA, i + 1, 1);
		}

		// download media files
		if (mMultimediaFilesToLoad.size() > 0) {
			// Each file resets the bar and downloads one after another. downloadMultimediaFile
			// only logs its failures, so a broken URL does not stop the run.
			for (String toSave : mMultimediaFilesToLoad) {
				publishProgress(PROGRESS_RESET);
				downloadMultimediaFile(toSave);
			}
		}

		// load all images here
		bytesToLoad = imagesToLoad.size() * AVERAGE_IMAGE_SIZE_IN_BYTES;
		if (mSdcardHelper.bytesAvailableOnSdCard() < bytesToLoad) {
			return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
		} else {
			progressDialog.setBytesToLoad(bytesToLoad);
		}

		// The second value marks the switch to the image stage: onProgressUpdate ticks the data
		// entry and bolds the image entry.
		publishProgress(PROGRESS_RESET, PROGRESS_LOADING_IMAGES);

		// iterate trough the images to save
		if (imagesToLoad.size() > 0) {

			Log.e(getClass(), "iterating images");

			for (int i = 0; i < imagesToLoad.size(); i++) {

				if (isCancelled()) {
					break;
				}

				ImageLoaderManager.ImageToLoad imgToLoad = imagesToLoad.get(i);
				// loadImageSync blocks this background thread until the image is loaded. The
				// returned bitmap is not kept here.
				ImageLoaderManager.getImageLoaderInstance(mContext).loadImageSync(imgToLoad.getUrl());

				// progress
				publishProgress(PROGRESS_LOADING_IMAGES, i, 1);
			}

			Log.e(getClass(), "ImageLoader has done its work, continue in task");

		}

		// If MapSaver reports it cannot save the tiles, the storage message is returned and no
		// favorites are changed.
		if (mMapSaver.canSaveTiles()) {

			progressDialog.setBytesToLoad(mMapSaver.getBytesToLoad());
			publishProgress(PROGRESS_RESET, PROGRESS_LOADING_TILES);
			// Blocks until all tiles are handled. While it runs, MapSaver calls onTileLoaded,
			// onTileAlreadyPresent and shouldCancel on this thread.
			mMapSaver.saveTiles(this);

			if (isCancelled()) {
				return R.string.Download_fehlgeschlagen_;
			} else {

				FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(mContext);
				// The selected objects are recorded in the memo and in the offline set only after
				// tile saving finished without cancellation.
				manager.addToMemo(elementsToLoad);

				api.addToSaveOfflineSet(elementsToLoad);

				return R.string.Download_erfolgreich_;
			}

		} else {
			return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
		}

	}

	@Override
	protected void onProgressUpdate(final Object... values) {
		// Values are Objects because PROGRESS_LOADING_MMFILES sends a Long byte total, while the
		// other codes send Integers.
		switch ((Integer) values[0]) {
		case PROGRESS_RESET:
			progressDialog.resetProgressOne();
			// A reset with a second value also switches stages: the finished part is checked and
			// set to normal weight, and the next part is set in bold.
			if (values.length > 1) {
				if ((Integer) values[1] == PROGRESS_LOADING_IMAGES) {
					progressDialog.getPartOneTextView().setChecked(true);
					progressDialog.getPartOneTextView().setTypeface(null, Typeface.NORMAL);
					progressDialog.getPartTwoTextView().setTypeface(null, Typeface.BOLD);
					progressDialog.getProgressBar().setSecondaryProgress(0);
				}
				if ((Integer) values[1] == PROGRESS_LOADING_TILES) {
					progressDialog.getPartTwoTextView().setChecked(true);
					progressDialog.getPartTwoTextView().setTypeface(null, Typeface.NORMAL);
					progressDialog.getPartThreeTextView().setTypeface(null, Typeface.BOLD);
				}
			}
			break;
		case PROGRESS_LOADING_DATA:
			int value = (Integer) values[1];
			// The count is turned into estimated bytes. For example, 2 objects done gives 2 *
			// 81920 = 163840.
			progressDialog.setLoadedBytes(DETAILED_TOURORPOI_SIZE_IN_BYTES * value, (Integer) values[2]);
			break;
		case PROGRESS_LOADING_IMAGES:
			value = (Integer) values[1];
			progressDialog.setLoadedBytes(AVERAGE_IMAGE_SIZE_IN_BYTES * value, (Integer) values[2]);
			break;
		case PROGRESS_LOADING_TILES:
			value = (Integer) values[1];
			// Tiles are counted at a fixed 18000 bytes each, so 50 tiles show as 900000 bytes.
			progressDialog.setLoadedBytes(18000L * value, (Integer) values[2]);
			break;
		case PROGRESS_LOADING_MMFILES:
			// Multimedia progress uses the real number of bytes read so far.
			progressDialog.setLoadedBytes((Long) values[1], (Integer) values[2]);
			break;
		}
	}

	@Override
	protected void onPostExecute(final Integer result) {

		if (isCancelled()) {

			onCancelled();

		} else {

			stopProgress();

			// Success is recognised by comparing resource ids; every other id is handed to the
			// listener as the failure reason.
			if (result == R.string.Download_erfolgreich_) {
				if (mListener != null) {
					mListener.onSavingFinished();
				}
			} else {
				if (mListener != null) {
					mListener.onSavingFailed(result);
				}
			}

			Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();

		}
	}

	@Override
	protected void onCancelled() {
		stopProgress();
		if (mListener != null) {
			mListener.onSavingCanceled();
		}
	}

	/**
	 * Shared by the success, failure and cancel paths: it closes the MapSaver database connection
	 * and dismisses the dialog if it is still showing. mMapSaver is null when the task ends before
	 * doInBackground has created it.
	 */
	private void stopProgress() {
		if (mMapSaver != null) {
			mMapSaver.closeDatabaseConnection();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Picks the source by type. Exceptions on the storage and file paths are caught and give null,
	 * which the caller treats as a connection failure.
	 */
	private DetailedTourOrPoi downloadDetailedTourOrPoi(final TourOrPoi toLoad) {

		DetailedTourOrPoi detailed = null;

		if (toLoad.isOfType(DetailedTourOrPoiType.routingTour)) {

			// load a routed tour from internal storage
			try {
				detailed = api.receiveDetailedGsonFromInternalStorage(toLoad.getId());
			} catch (Exception ex) {
				detailed = null;
				ex.printStackTrace();
			}

		} else if (toLoad.isOfType(DetailedTourOrPoiType.gpxtrack)) {

			// load a gpx track from its file
			try {
				File tracksFol = MyApplication.getTracksDirectory();
				// The expected layout is <tracks dir>/<generated filename>.tour/tour. If the
				// folder or file is missing, the result stays null.
				File tourFol = new File(tracksFol, toLoad.generateFilename().concat(".tour"));
				File jsonFile = new File(tourFol, "tour");

				if (tourFol.exists() && tourFol.isDirectory() && jsonFile.exists() && jsonFile.isFile()) {
					detailed = api.receiveGPXGsonFromFile(jsonFile);
				}

			} catch (Exception ex) {
				detailed = null;
				ex.printStackTrace();
			}

		} else {

			// download from the web
			Set<DetailedTourOrPoi> wrapperList = api.receiveDetailedTourOrPoisFromWeb(toLoad.getId());
			if (wrapperList.size() > 0) {
				Iterator<DetailedTourOrPoi> toursIt = wrapperList.iterator();
				// Only the first element the returned Set yields is used.
				detailed = toursIt.next();
			}

			// cache detailed
			if (detailed != null) {
				// Objects fetched from the web are cached in internal storage under the id of the
				// requested object.
				api.cacheDetailedGsonToInternalStorage(toLoad.getId(), detailed);
			}

		}

		return detailed;
	}

	/**
	 * Streams one URL into the SD data folder. A null URL is ignored, and any exception is only
	 * logged, so the caller always continues.
	 */
	private void downloadMultimediaFile(final String url) {
		if (url != null) {

			HttpURLConnection connection = null;

			try {

				String encodedString = URLEncoder.encode(url, "utf-8");
				File outputFile = new File(mSdcardHelper.getSdDataFolder(), encodedString.replace("+", "%20"));
				outputFile.createNewFile();

				// Spaces are escaped so that the URL constructor and the request accept names that
				// contain them.
				URL urlObj = new URL(url.replace(" ", "%20"));
				connection = (HttpURLConnection) urlObj.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.connect();

				BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
				FileOutputStream fos = new FileOutputStream(outputFile);
				BufferedOutputStream bout = new BufferedOutputStream(fos, 1024);
				byte[] data = new byte[1024];
				int count;

				if (connection.getContentLength() == 0) {
				}

				// getContentLength returns -1 when the server sends no length, and that value is
				// passed on as the total as it is.
				progressDialog.setBytesToLoad(connection.getContentLength());

				long total = 0;
				// Reading stops when read returns -1 at the end of the stream, or as soon as the
				// task is cancelled. Progress is published after every chunk of up to 1024 bytes.
				while ((count = in.read(data, 0, 1024)) >= 0 && !isCancelled()) {
					bout.write(data, 0, count);
					total += count;
					publishProgress(PROGRESS_LOADING_MMFILES, total, 1);
				}

				// close readers
				bout.close();
				in.close();
				connection.disconnect();

			} catch (Exception ex) {
				if (connection != null) {
					connection.disconnect();
				}
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same first-element rule as the web branch of downloadDetailedTourOrPoi. Here the cache key
	 * is the downloaded object's own id.
	 */
	private DetailedTourOrPoi downloadLinkedPoi(final String poiId) {
		Set<DetailedTourOrPoi> wrapperList = api.receiveDetailedTourOrPoisFromWeb(poiId);
		DetailedTourOrPoi detailed = null;
		if (wrapperList.size() > 0) {
			Iterator<DetailedTourOrPoi> toursIt = wrapperList.iterator();
			detailed = toursIt.next();
		}
		// cache detailed poi
		if (detailed != null) {
			api.cacheDetailedGsonToInternalStorage(detailed.getId(), detailed);
		}
		return detailed;
	}

	/**
	 * Only tours contribute more here: linked POI ids, the elevation profile image at two widths,
	 * and every point of the geometry as a map coordinate.
	 */
	private void addAdditionalTourData(final DetailedTourOrPoi detailed) {
		if (detailed.isTour()) {

			// get all linked pois
			Pois pois = detailed.getPois();
			if (pois != null) {
				linkedPois.addAll(pois.getPoiIds());
			}

			// add profile images
			ElevationProfile elevationProfile = detailed.getElevationProfile();
			if (elevationProfile != null) {
				String profileId = elevationProfile.getId();
				if (profileId != null) {
					int width = mContext.getResources().getDimensionPixelSize(R.dimen.profile_template_default_width);
					imagesToLoad.add(new ImageLoaderManager.ImageToLoad(profileId, width));
					// The profile is also queued at a fixed width of 1024 next to the layout
					// width.
					imagesToLoad.add(new ImageLoaderManager.ImageToLoad(profileId, 1024));
				}
			}

			// get all locations and layers
			String geom = detailed.getGeometry();
			List<MapLayer> layers = getLayers(detailed);

			// Each geometry point is added with the tour's layers, so tiles along the whole route
			// are saved, not only around the start.
			for (Location loc : GeometryCalculator.getLocations(geom)) {
				mMapSaver.addCoordinate(layers, loc.getLatitude(), loc.getLongitude());
			}
		}
	}

	private void addImages(final DetailedTourOrPoi detailed) {
		int thumbWidth = mContext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		int detailWidth;

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

		final int height = metrics.heightPixels;
		final int width = metrics.widthPixels;

		// The detail width is the larger screen side, so a photo is big enough in either
		// orientation; on a 1080x1920 screen it is 1920.
		if (height > width) {
			detailWidth = height;
		} else {
			detailWidth = width;
		}

		// add main image
		String imgId = detailed.getImageid();
		if (imgId != null) {
			imagesToLoad.add(new ImageLoaderManager.ImageToLoad(imgId, thumbWidth, true));
		}

		// add detail photos
		Images images = detailed.getImages();
		if (images != null) {
			ArrayList<Images.Image> imgList = images.getImage();
			if (imgList != null && imgList.size() > 0) {
				for (Images.Image img : imgList) {
					String id = img.getId();
					if (id != null) {
						// Each photo is queued twice: at 1.3 times the thumbnail width (a
						// thumbWidth of 100 gives 130) and at the full detail width.
						imagesToLoad.add(new ImageLoaderManager.ImageToLoad(id, (int) (thumbWidth * 1.3f)));
						imagesToLoad.add(new ImageLoaderManager.ImageToLoad(id, detailWidth));
					}
				}
			}
		}

		// add author profile image and source logo
		Meta meta = detailed.getMeta();
		if (meta != null) {

			Meta.Author authorFull = meta.getAuthorFull();
			if (authorFull != null && authorFull.getProfileImageId() != null) {
				imagesToLoad.add(new ImageLoaderManager.ImageToLoad(authorFull.getProfileImageId(), thumbWidth, true));
			}

			Source source = meta.getSource();
			if (source != null && source.getLogo() != null) {
				// A source logo is queued at width 500 only when it is flagged as a logo and has
				// an id.
				if (source.getLogo().isLogo() && source.getLogo().getId() != null) {
					imagesToLoad.add(new ImageLoaderManager.ImageToLoad(source.getLogo().getId(), 500));
				}
			}
		}
	}

	private void addMultimediaFile(final DetailedTourOrPoi detailed) {
		// Audio takes priority; the video URL is used only when there is no audio.
		String url = detailed.getAudio();
		if (url == null) {
			url = detailed.getVideo();
		}
		if (url != null) {
			mMultimediaFilesToLoad.add(url);
		}
	}

	@Override
	public void onTileLoaded(final TileInfo info, final int done, final int remaining) {
		// New and already present tiles advance progress the same way, with done as the running
		// count.
		publishProgress(PROGRESS_LOADING_TILES, done, 1);
	}

	@Override
	public void onTileAlreadyPresent(final TileInfo info, final int done, final int remaining) {
		publishProgress(PROGRESS_LOADING_TILES, done, 1);
	}

	@Override
	public boolean shouldCancel() {
		// MapSaver polls this so that the dialog's cancel button also stops tile saving.
		return isCancelled();
	}

	/**
	 * Layers are chosen for each object from the shared MapLayerContainer, so tours and POIs can
	 * save different layers.
	 */
	private List<MapLayer> getLayers(final DetailedTourOrPoi object) {
		MapLayerSelectorTourOrPoi selector = new MapLayerSelectorTourOrPoi(object);
		return selector.getLayersForOfflineSaving(MapLayerContainer.instance(mContext));
	}
}
