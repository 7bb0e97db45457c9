package de.mirorix.saveoffline;

import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.AppProperties;
import de.mirorix.application.IOfflineSettings;
import de.mirorix.application.Setting;
import de.mirorix.community.Property;
import de.mirorix.views.NamedItemsView;

import java.io.File;
import java.util.Set;

/**
 * Handles all information about offline features.
 *
 */
public class OfflineManager {

    /** Id for internal storage in <code>getMapDirectoryEntries</code> */
    public static final int KEY_INTERNAL_STORAGE = -1;
    /** Id for external storage in <code>getMapDirectoryEntries</code> */
    public static final int KEY_EXTERNAL_STORAGE = -2;
    /** Id for manual storage in <code>getMapDirectoryEntries</code> */
    public static final int KEY_MANUAL_DIRECTORY = -3;
    /** Id for selecting a new storage in <code>getMapDirectoryEntries</code> */
    public static final int KEY_SELECT_DIRECTORY = -4;

    /** SD card helper to get information about the available storage of the phone */
    private SdcardHelper mSdcardHelper;

    /** Application context */
    private Context mContext;

    /** Settings for the offline functionality */
    private IOfflineSettings mOfflineSettings;

    /**
     * Constructor for <code>OfflineManager</code>.
     *
     * @param context application context
     */
    public OfflineManager(Context context) {
        mContext = context;
        mSdcardHelper = SdcardHelper.instance();
        mOfflineSettings = AppProperties.getOfflineSettings();
    }

    /**
     * Returns whether an additional SD card is available for use.
     *
     * @return true iff additional SD card is available for use
     */
    public boolean additionalSdcardAvailable() {
        return mSdcardHelper.hasAdditionalSdcard();
    }

    /**
     * A high-level check of whether the additional map is allowed to be stored.
     *
     * @param bytesToLoad additional bytes to be stored
     * @return true if the permission could be granted
     */
    public boolean allowMapSaving(long bytesToLoad) {
        boolean allow = true;

        if (mOfflineSettings.limitedMapOfflineSavingEnabled()) {
            // Measures all stored map files, so scanning every map folder happens on each check.
            long loadedBytes = loadMapFiles().getFilesSize(null);
            long availableMemory = mOfflineSettings.getMaximumMapStorageCapacity() - loadedBytes;

            if (availableMemory < 0) {
                allow = false;
            } else if (availableMemory - bytesToLoad <= - mOfflineSettings.getMaximumMapStorageCapacityTolerance()) {
                allow = false;
            }
        }

        return allow;
    }

    /**
     * Returns entries for a list for selecting a directory to be used as data folder for map tiles.
     *
     * @return entries for a list for selecting a directory to be used as data folder for map tiles
     */
    public Property getMapDirectoryEntries() {
        // Negative keys mark fixed entries; recent directories get ids from 1 upward, which
        // setMapDirectory handles in its default case.
        Property mapDirectoryEntries = new Property(0, "root");
        mapDirectoryEntries.addChild(new Property(KEY_INTERNAL_STORAGE, mContext.getString(R.string.Interner_Speicher)));

        if (additionalSdcardAvailable()) {
            mapDirectoryEntries.addChild(new Property(KEY_EXTERNAL_STORAGE, mContext.getString(R.string.Externer_Speicher)));
        }

        String currentDir = Setting.offline().getManualDirectory();
        if (currentDir != null) {
            mapDirectoryEntries.addChild(new Property(KEY_MANUAL_DIRECTORY, currentDir));
        }

        if (mOfflineSettings.multipleOfflineMapDirectoriesEnabled()) {
            int i = 1;

            Set<String> recentDirList = Setting.offline().getRecentManualDirectories();
            for (String recentDir : recentDirList) {
                // The current manual directory is already listed under KEY_MANUAL_DIRECTORY, so it
                // is skipped here.
                if (currentDir == null || !currentDir.equals(recentDir)) {
                    mapDirectoryEntries.addChild(new Property(i++, recentDir));
                }
            }
        }

        if (mOfflineSettings.multipleOfflineMapDirectoriesEnabled()) {
            mapDirectoryEntries.addChild(new Property(KEY_SELECT_DIRECTORY, mContext.getString(R.string.Verzeichnis_hinzufuegen) + " ..."));
        } else if (Setting.offline().getRecentManualDirectories().size() == 0) {
            mapDirectoryEntries.addChild(new Property(KEY_SELECT_DIRECTORY, mContext.getString(R.string.Anderes_Verzeichnis) + " ..."));
        }

        return mapDirectoryEntries;
    }

    /**
     * Returns paths to all readable folders on additional SD cards.
     *
     * @return paths to all readable folders on additional SD cards
     */
    public Property getAdditionalSdcardPathEntries() {
        Property rootProperty = new Property(0, "root");

        int i = 0;
        for (String path : mSdcardHelper.getReadableAdditionalSdcardPaths()) {
            rootProperty.addChild(new Property(i++, path));
        }

        return rootProperty;
    }

    /**
     * Sets the path for data folder of map tiles according to the selected <code>NamedItem</code>.
     *
     * @param namedItem path to be set as data folder of map tiles
     * @return true iff a path to be set was selected
     */
    public boolean setMapDirectory(NamedItemsView.NamedItem namedItem) {
        switch (namedItem.getId()) {
            case KEY_MANUAL_DIRECTORY:
                Setting.offline().setUseManualDirectory(true);
                return true;
            case KEY_EXTERNAL_STORAGE:
                Setting.offline().setUseManualDirectory(false);
                Setting.offline().setUseAdditionalSdCard(true);
                return true;
            case KEY_INTERNAL_STORAGE:
                Setting.offline().setUseManualDirectory(false);
                Setting.offline().setUseAdditionalSdCard(false);
                return true;
            case KEY_SELECT_DIRECTORY:
                return false;
            default:
                // Any non-fixed id is treated as a recent directory and its displayed name is
                // stored as the manual directory.
                Setting.offline().setManualDirectory(namedItem.getName());
                return true;
        }
    }

    /**
     * Returns a name for currently selected map folder.
     *
     * @return name for currently selected map folder
     */
    public String getSelectedMapDirectoryName() {
        String statusText;

        if (Setting.offline().useManualDirectory()) {
            statusText = Setting.offline().getManualDirectory();
        } else if (Setting.offline().useAdditionalSdCard()) {
            statusText = mContext.getString(R.string.Externer_Speicher);

            String additionalSdDirectory = Setting.offline().getAdditionalSdDirectory();
            if (additionalSdDirectory != null) {
                statusText = statusText.concat(" (" + additionalSdDirectory + ")");
            }
        } else {
            statusText = mContext.getString(R.string.Interner_Speicher);
        }

        return statusText;
    }

    /**
     * Returns a file description for offline maps (existing or pending).
     *
     * @return file description for offline maps (existing or pending)
     */
    public FileDescription loadMapFiles() {
        mSdcardHelper.refresh();

        FileDescription mapRootDescription = new FileDescription();
        mapRootDescription.setCaption(mContext.getString(R.string.Offline_Karten));

        // map files to internal storage
        FileDescription internalMapDescription = createMapFileDescription(mSdcardHelper.getInternalMapDataFolder().getAbsolutePath());
        internalMapDescription.setCaption(mContext.getString(R.string.Interner_Speicher));
        mapRootDescription.addFileDescription(internalMapDescription);

        // map files to external storage
        if (additionalSdcardAvailable()) {
            FileDescription externalMapDescription = new FileDescription();
            externalMapDescription.setCaption(mContext.getString(R.string.Externer_Speicher));

            for (String additionalSdcard : mSdcardHelper.getReadableAdditionalSdcardPaths()) {
                // Each readable SD card path is turned into a full data path before its map files
                // are listed.
                FileDescription sdCardMapDescription = createMapFileDescription(new File(SdcardHelper.getFullAdditionalSdcardPath(additionalSdcard)).getAbsolutePath());
                sdCardMapDescription.setCaption(additionalSdcard);
                externalMapDescription.addFileDescription(sdCardMapDescription);
            }

            mapRootDescription.addFileDescription(externalMapDescription);
        }

        Set<String> additionalMapFolders = Setting.offline().getRecentManualDirectories();
        if (additionalMapFolders.size() > 0) {
            for (String mapPath : additionalMapFolders) {
                mapRootDescription.addFileDescription(createMapFileDescription(mapPath));
            }
        }

        return mapRootDescription;
    }

    /**
     * Returns a file description for media files that are caches for achieving internal deletion.
     *
     * @return file description for media files that are caches for achieving internal deletion
     */
    public FileDescription loadMediaFiles() {
        mSdcardHelper.refresh();

        FileDescription appDataDescription = new FileDescription(mSdcardHelper.getSdDataFolder());
        appDataDescription.hide();
        // The tile database is excluded so deleting media does not remove offline maps.
        appDataDescription.addToBlacklist("offline_tiles.sqlite", "offline_tiles.sqlite-journal");

        FileDescription appFilesDescription = new FileDescription(mContext.getFilesDir());
        appFilesDescription.hide();
        // These prefixes exclude files kept in the files directory from deletion.
        appFilesDescription.addToBlacklist("oids-", "lastmodified-", "details-", "dynamicmenus-", "fav-");

        FileDescription appCacheDescription = new FileDescription(mContext.getCacheDir());
        appCacheDescription.hide();

        FileDescription mediaRootDescription = new FileDescription();
        mediaRootDescription.setCaption(mContext.getString(R.string.Bilder_und_Medieninhalte));
        mediaRootDescription.addFileDescription(appDataDescription);
        mediaRootDescription.addFileDescription(appFilesDescription);
        mediaRootDescription.addFileDescription(appCacheDescription);
        mediaRootDescription.setAfterDeletionAction(new FileDescription.AfterDeletionAction() {
            @Override
            public void executeAfterDeletion() {
                // After deleting media, the download position is cleared and the download dialog
                // is shown again, because the downloaded files are gone.
                Setting.dialogs().clearDownloadPosition();
                Setting.dialogs().setShowDownloadAdditionalMediaDialog(true);
                OAApiV1.instance(mContext).deleteSaveOfflineSet();
            }
        });

        return mediaRootDescription;
    }

    /**
     * Deletes files of given file descriptions.
     *
     * @param filesDeletedListener listener for notification after file deletion
     * @param fileDescriptions file descriptions of which files get deleted
     */
    public void deleteFiles(DeleteFilesTask.FilesDeletedListener filesDeletedListener, FileDescription... fileDescriptions) {
        new DeleteFilesTask(mContext, filesDeletedListener).runOnThreadPool(fileDescriptions);
    }

    /**
     * Creates a file description for map files in the given folder.
     *
     * @param mapPath folder of map files
     * @return file description for map files in the given folder
     */
    private FileDescription createMapFileDescription(String mapPath) {
        FileDescription mapDescription = new FileDescription();
        mapDescription.setDirectory(mapPath);
        // Only the tile database and its journal are counted and deleted, not any other file in
        // the folder.
        mapDescription.addFilenames("offline_tiles.sqlite", "offline_tiles.sqlite-journal");

        return mapDescription;
    }
}
