package de.mirorix.saveoffline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hierarchical structure for file lists that provides functionality of file deletion.
 *
 */
public class FileDescription {
    /** Caption of this file description */
    private String mCaption;

    /** Parent directory of this file description */
    private String mDirectory;

    /** Set of child descriptions for this file description */
    private ArrayList<FileDescription> mChildren;

    /** List of directories or files in mDirectory that are excluded from file deletion */
    private ArrayList<String> mBlacklist;

    /** List of specific files that are to be deleted */
    private ArrayList<String> mFilenames;

    /** Action to be executed after file deletion */
    private AfterDeletionAction mAction;

    /** Flag that is used to hide this file description in hierarchy */
    private boolean mHide = false;

    /**
     * Listener interface for filesize calculation
     */
    public interface FilesizeListener {
        /**
         * Listener notification for filesize updates
         *
         * @param filesize filesize at moment callback is executed
         */
        void onFilesizeUpdated(long filesize);
    }

    /**
     * Interface for after deletion actions
     */
    public interface AfterDeletionAction {
        /**
         * Called once after the whole tree of this description has been deleted.
         */
        void executeAfterDeletion();
    }

    /**
     * Default constructor for empty file description
     */
    public FileDescription() {
        mFilenames = new ArrayList<String>();
        mBlacklist = new ArrayList<String>();
        mChildren = new ArrayList<FileDescription>();
    }

    /**
     * Constructor for file descriptions of physical directories
     *
     * @param directory directory to be described by this file descriptions
     */
    public FileDescription(File directory) {
        // Calls the default constructor so the lists are never null; a null directory leaves
        // mDirectory unset and the description then adds no files of its own.
        this();

        if (directory != null) {
            setDirectory(directory.getAbsolutePath());
        }
    }

    /**
     * Setter for caption
     *
     * @param caption caption to be set
     */
    public void setCaption(String caption) {
        mCaption = caption;
    }

    /**
     * Setter for directory
     *
     * @param directory directory to be set
     */
    public void setDirectory(String directory) {
        mDirectory = directory;
    }

    public void hide() {
        mHide = true;
    }

    /**
     * Adds specific files to this file description
     *
     * @param filenames filenames to be added
     */
    public void addFilenames(String... filenames) {
        if (filenames != null) {
            for (String filename : filenames) {
                if (filename != null) {
                    mFilenames.add(filename);
                }
            }
        }
    }

    /**
     * Adds filename to the blacklist.
     *
     * @param names names to be blacklisted for file deletion
     */
    public void addToBlacklist(String... names) {
        if (names != null) {
            for (String name : names) {
                if (name != null) {
                    mBlacklist.add(name);
                }
            }
        }
    }

    /**
     * Adds child description to this file description
     *
     * @param fileDescription description to be added
     */
    public void addFileDescription(FileDescription fileDescription) {
        if (fileDescription != null) {
            mChildren.add(fileDescription);
        }
    }

    /**
     * Sets an <code>FileDescription.AfterDeletionAction</code> that is to be executed after file deletion
     *
     * @param action action to be executed
     */
    public void setAfterDeletionAction(AfterDeletionAction action) {
        mAction = action;
    }

    /**
     * Returns caption for this file description
     *
     * @return caption for this file description
     */
    public String getCaption() {
        // Falls back to the directory path, then to the empty string, so the caption is never
        // null.
        return mCaption != null ? mCaption : mDirectory != null ? mDirectory : "";
    }

    /**
     * Returns number of visible children
     *
     * @return visible children count
     */
    public int getVisibleChildrenCount() {
        int count = 0;
        for (FileDescription fileDescription : mChildren) {
            // Hidden children are left out of this count but still take part in size calculation
            // and deletion.
            if (!fileDescription.mHide) count++;
        }

        return count;
    }

    /**
     * Returns whether this <code>FileDescription</code> has children.
     *
     * @return true iff <code>mChildren</code> size is greater the 0
     */
    public boolean hasChildren() {
        return mChildren.size() > 0;
    }

    /**
     * Getter for child file descriptions
     *
     * @return list of child file descriptions
     */
    public List<FileDescription> getChildren() {
        return mChildren;
    }

    /**
     * Returns total filesize of this file description and its children
     *
     * @return total filesize of this file description and its children
     */
    public long getFilesSize(FilesizeListener filesizeListener) {
        long filesize = 0;

        // zuerst Filesize aller Kinder holen
        for (FileDescription fileDescription : mChildren) {
            // The listener gets running totals that only grow, including sizes from nested
            // children.
            filesize += fileDescription.getFilesSize(offsetListener(filesizeListener, filesize));
            if (filesizeListener != null) {
                filesizeListener.onFilesizeUpdated(filesize);
            }
        }

        if (mDirectory != null) {
            // Dateigrößen der Dateien in diesem Verzeichnis hinzufügen, dabei Blacklist beachten
            if (mFilenames.size() > 0) {
                for (String filename : mFilenames) {
                    File file = new File(mDirectory, filename);
                    // File.length() returns 0 for missing files, so listed names that do not exist
                    // add nothing.
                    filesize += file.length();
                }
            } else {
                for (File file : getPositiveFileList()) {
                    // Check, ob wir es mit einem Verzeichnis zu tun haben
                    if (file.isDirectory()) {
                        // Subdirectories are walked with a temporary child that inherits the
                        // blacklist but not the explicit file names.
                        FileDescription fileDescription = createChildDescription(file);
                        filesize += fileDescription.getFilesSize(offsetListener(filesizeListener, filesize));
                    } else {
                        filesize += file.length();
                        if (filesizeListener != null) {
                            filesizeListener.onFilesizeUpdated(filesize);
                        }
                    }
                }
            }
        }

        return filesize;
    }

    /**
     * Deletes files of this file description and all its children
     */
    public void deleteFiles() {
        // The after-deletion action runs only on the description deleteFiles is called on, not on
        // its children.
        delete();
        if (mAction != null) {
            mAction.executeAfterDeletion();
        }
    }

    /**
     * Deletes files of this file description and all its children
     */
    private void delete() {
        // zuerst Dateien der Kinder löschen
        for (FileDescription fileDescription : mChildren) {
            fileDescription.delete();
        }

        if (mDirectory != null) {
            // Dateien in diesem Verzeichnis löschen, dabei Blacklist beachten
            if (mFilenames.size() > 0) {
                for (String filename : mFilenames) {
                    File file = new File(mDirectory, filename);
                    file.delete();
                }
            } else {
                for (File file : getPositiveFileList()) {
                    // Check, ob wir es mit einem Verzeichnis zu tun haben
                    if (file.isDirectory()) {
                        FileDescription fileDescription = createChildDescription(file);
                        fileDescription.delete();
                    } else {
                        // Directories themselves are never deleted, only the files inside them.
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Erzeugt eine Liste der Dateien, die nicht in der Blacklist enthalten sind
     *
     * @return Liste der Dateien, die nicht in der Blacklist enthalten sind
     */
    private List<File> getPositiveFileList() {
        ArrayList<File> list = new ArrayList<File>();
        File folder = new File(mDirectory);
        // listFiles() returns null if the path is not a readable directory; that gives an empty
        // list.
        File[] files = folder.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!isInBlacklist(files[i])) {
                    list.add(files[i]);
                }
            }
        }
        return list;
    }

    /**
     * Überprüft, ob Datei in Dateinamensliste enthalten ist
     *
     * @param file File, die überprüft werden soll
     * @return true, falls in Blacklist enthalten, sonst false
     */
    private boolean isInBlacklist(File file) {
        for (String blackElement : mBlacklist) {
            // Wenn die Datei nicht passt, dann ist sie automatisch auf der Blackliste
            if (file == null || file.getName().contains(blackElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new child description for <code>directory</code> that uses identical blacklist as this <code>FileDescription</code>
     *
     * @param directory directory to create a description for this file description as child
     * @return FileDescription for <code>directory</code> with identical blacklist as this <code>FileDescription</code>
     */
    private FileDescription createChildDescription(File directory) {
        FileDescription fileDescription = new FileDescription(directory);
        for (String element : mBlacklist) {
            fileDescription.addToBlacklist(element);
        }
        return fileDescription;
    }

    /**
     * Wraps <code>listener</code> so that reported sizes are shifted by <code>offset</code>
     *
     * @param listener listener to be wrapped, may be null
     * @param offset size already counted before the nested calculation
     * @return wrapping listener, or null if <code>listener</code> is null
     */
    private static FilesizeListener offsetListener(final FilesizeListener listener, final long offset) {
        if (listener == null) {
            return null;
        }
        return new FilesizeListener() {
            @Override
            public void onFilesizeUpdated(long filesize) {
                listener.onFilesizeUpdated(offset + filesize);
            }
        };
    }
}
