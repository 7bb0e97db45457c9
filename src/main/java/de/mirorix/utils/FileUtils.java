package de.mirorix.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import de.mirorix.saveoffline.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
	/**
	 * Convert Byte to Kilobyte
	 */
	public static final int ONE_KBYTE_BYTES = 1024;
	/**
	 * Convert Kilobyte to Megabyte
	 */
	public static final int ONE_MBYTE_KBYTES = 1024;
	/**
	 * Convert Megabyte to Gigabyte
	 */
	public static final int ONE_GBYTE_MBYTES = 1024;
	/**
	 * Convert Megabyte to Byte
	 */
	public static final int ONE_MBYTE_BYTES = 1024 * 1024;

	/**
	 * Ermittelt anhand der URI den Datei-Namen.
	 * @param context Activity-Context
	 * @param uri Content-URI
	 * @return Datei-Name
	 */
	public static String getContentName(Context context, Uri uri) {
	    // Returns null if the cursor has no display-name column. Returns the last URI path segment
	    // when the query yields no cursor.
	    String result = null;
	    String[] proj = {MediaStore.MediaColumns.DISPLAY_NAME};
	    ContentResolver cr = context.getContentResolver();
	    Cursor cursor = cr.query(uri, proj, null, null, null);
	    if (cursor != null) {
	        // On an empty cursor no name is read and null is returned.
	        boolean hasRow = cursor.moveToFirst();
	        int columnIndex = cursor.getColumnIndex(proj[0]);
	        if (hasRow && columnIndex>=0) {
	            result = cursor.getString(columnIndex);
	        }
	        cursor.close();
	    }
	    else {
	        result = uri.getLastPathSegment();
	    }
	    return result;
	}

	/**
	 * Ermittelt anhand eines Dateinamens, ob diese Datei bereits ein Duplikat besitzt.
	 * Wenn ja wird die Zahl entsprechend hochgezaehlt bis ein Dateiname mit passender freier Zahl vorliegt.
	 * Bsp.:
	 * Ist "bla" bereits vorhanden => gebe "bla (2)" zurueck
	 * Liegt auch "bla (2)" bereits vor => gebe "bla (3)" zurueck
	 * Ist "bla" nicht vorhanden => gibt einfach "bla" zurueck
	 * Usw...
	 * Wird kein freier Name gefunden, wird der urspruengliche Name zurueckgegeben.
	 * @param saveDirectory Zielverzeichnis
	 * @param filename Name der Datei ohne Punkt und Endung
	 * @param extension Dateiendung
	 * @return Neuer Dateiname ohne Punkt und Endung
	 */
	public static String getNewSaveFilename(File saveDirectory, String filename, String extension) {
		String baseFilename = filename;
		// The duplicate check compares sanitized, case-insensitive names. The returned name itself
		// is not sanitized.
		if(fileHasDuplicate(saveDirectory, filename, extension)) {
			// Zaehle wie oft zu bestehendem Dateinamen noch Dateien vorhanden sind
			File[] files = saveDirectory.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					// mit Dateinamen beginnen lassen;
					return filename.toLowerCase(Locale.getDefault()).startsWith(generateFilename(baseFilename).toLowerCase(Locale.getDefault()));
				}
			});
			// The loop starts at 1 and increments first, so the first candidate is "name (2)".
			int number = 1;
			String modifiedFilename;
			// so lange die neuen Dateinamen ergaenzen, bis Dateiname nicht mehr existiert
			do {
				// The count of files sharing the prefix bounds the search. If no free number is
				// found, the original name is returned even though it exists.
				if (number > files.length + 1) {
					return baseFilename;
				}
				number++;
				modifiedFilename = baseFilename.concat(" (" + number + ")");
			} while (fileHasDuplicate(saveDirectory, modifiedFilename, extension));
			filename = modifiedFilename;
		}
		return filename;
	}

	/**
	 * Ersetzt alle Leer- und Sonderzeichen durch Unterstriche.
	 * @param name Unbearbeiteter Name.
	 * @return Bereinigter Dateinamen.
	 */
	public static String generateFilename(String name) {
		// ersetze Leerzeichen und Sonderzeichen gegen Unterstriche
		return name.replaceAll("\\W+", "_");
	}
	
	/**
	 * Loescht rekursiv alle Dateien und Verzeichnisse.
	 * @param targetFolder
	 * @return true, wenn alle Dateien und Ordner geloescht werden konnten.
	 * 		   Bei Fehler wird Vorgang abgebrochen und false zurueck gegeben.
	 */
	public static boolean deleteFolder(File targetFolder) {
		boolean success = false;
		if ( targetFolder != null ) {
		    // If listFiles returns null (not a directory or not readable), the method returns
		    // false without deleting anything.
		    File[] children = targetFolder.listFiles();
		    if ( children != null ) {
			    for ( File child : children ) {
			        if ( child.isDirectory() ) { // zweig
			            // Depth-first: a folder can only be deleted after its contents. The method
			            // stops at the first failure and leaves a partial tree.
			            if ( !deleteFolder( child ) ) {
			                return false;
			            }
			        } else if ( !child.delete() ) { // blatt
			            return false;
			        }
			    }
			    success = targetFolder.delete();
		    }
		}
	    return success;
	}
	
	/**
	 * Ermittelt rekursiv die Anzahl aller Dateien, welche sich im Verzeichnis befinden.
	 * @param folder
	 * @return Anzahl der Dateien
	 */
	public static int getFileCountRecursive( File folder ) {
        // folder must be a readable directory. A null result from listFiles is not handled here.
        File[] children = folder.listFiles();
        int tmpCnt = 0;
        for ( File child : children ) {
            if ( child.isDirectory() ) { // zweig
            	tmpCnt += getFileCountRecursive( child );
            }
            else { // blatt
                tmpCnt++;
            }
        }
        return tmpCnt;
	}
	
	/**
	 * Erzeugt aus einem Ordner mit Dateien ein ZIP-Archiv.
	 * @param fileToPut ZIP-Datei welches mit Inhalt gefuellt werden soll.
	 * @param folderToPack Quell-Verzeichnis in welchem alle Dateien sich befinden, welche in's ZIP-Archiv gepackt werden sollen.
	 * @return true, wenn das Archiv vollstaendig geschrieben wurde; false bei einem Fehler.
	 */
	public static boolean zipFolderToFile(File fileToPut, File folderToPack) {
        try {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileToPut));
            // Entry names are made relative to the parent folder, so the archive contains the
            // packed folder itself as its top level.
            String startAt = folderToPack.getParent();
            addFolderToZip(folderToPack, zos, startAt);
            zos.close();
            return true;
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
		}
        return false;
	}
	
	private static void addFolderToZip(File folder, ZipOutputStream zos, String startAt) throws IOException {
        File[] files = folder.listFiles();
        for(File file : files){
        	if(file.isDirectory()) {
        		addFolderToZip(file, zos, startAt);
        	} else {
	        	// Strips the parent path plus the separator. Example: with parent "/a", the file
	        	// "/a/b/c.txt" becomes "b/c.txt". Empty directories produce no entry.
	        	String name = file.getAbsolutePath().substring(startAt.length() + 1);
	            ZipEntry ze = new ZipEntry(name);
	            zos.putNextEntry(ze);
	            FileInputStream fis = new FileInputStream(file);
	            StreamUtils.copy(fis, zos);
	            StreamUtils.closeStream(fis);
	            zos.closeEntry();
        	}
        }
	}
	
	/**
	 * Ermittelt anhand eines Dateinamens, ob Dateien bereits ein Duplikat in Form von "bla.png" besitzt.
	 * @param saveDirectory Zielverzeichnis
	 * @param filename Name der Datei ohne Punkt und Endung
	 * @param extension Dateiendung
	 * @return true, wenn Dateiname bereits vorhanden ist
	 */
	private static boolean fileHasDuplicate(File saveDirectory, final String filename, final String extension) {
		File[] files = saveDirectory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filenameToCheck) {
				return filenameToCheck.toLowerCase(Locale.getDefault()).equals(FileUtils.generateFilename(filename).concat("." + extension).toLowerCase(Locale.getDefault()));
			}
		});
		// listFiles returns null for a missing or unreadable directory, which this line does not
		// allow for.
		return files.length > 0;
	}
	
}
