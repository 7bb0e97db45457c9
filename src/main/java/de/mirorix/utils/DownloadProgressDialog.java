package de.mirorix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

import java.text.DecimalFormat;

/**
 * Progress dialog with a large bar, a small bar, percent and byte labels, and optionally three
 * checkable part labels. It cannot be cancelled by the user.
 */
public class DownloadProgressDialog extends AlertDialog {
	
	/**
	 * Shared static formatter for one decimal place. DecimalFormat is not thread-safe, so
	 * bytesToString should only be called from one thread at a time.
	 */
	private static DecimalFormat formatter = new DecimalFormat("0.0");
	
	/*
	 * UI elements
	 */
	private TextView dialogMessage;
	private ProgressBar progressBar;
	private ProgressBar progressBarSmall;
	private TextView percentTextView;
	private TextView bytesTextView;
	private CheckedTextView partOneTextView;
	private CheckedTextView partTwoTextView;
	private CheckedTextView partThreeTextView;
	
	/*
	 * Properties
	 */
	private int percentInt = 0;
	/**
	 * Zero means the total is unknown; the percent is then not recalculated and keeps its last
	 * value.
	 */
	private long bytesToLoad = 0;
	private long loadedBytes = 0;
	/**
	 * Values for whichProgress. Anything other than PROGRESS_ONE updates the secondary progress.
	 */
	public static final int PROGRESS_ONE = 1;
	public static final int PROGRESS_TWO = 2;

	/**
	 * Konstruktor
	 * @param context Activity-Kontext
	 * @param message Zu zeigende Nachricht im Dialog
	 * @param splitted Dialog wird in drei Teile untergliedert
	 */
	public DownloadProgressDialog(Context context, String message, boolean splitted) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.custom_dialog, null);
		
		dialogMessage = (TextView) dialogView.findViewById(R.id.dialogMessage);
		dialogMessage.setText(message);
		
		progressBar = (ProgressBar) dialogView.findViewById(R.id.dialogProgressBar);
		progressBarSmall = (ProgressBar) dialogView.findViewById(R.id.dialogProgressBarSmall);
		
		percentTextView = (TextView) dialogView.findViewById(R.id.dialogPercent);
		percentTextView.setText("0 %");
		
		bytesTextView = (TextView) dialogView.findViewById(R.id.dialogBytes);
		bytesTextView.setText(MyApplication.getStringValue(R.string.Initialisiere___));
		
		partOneTextView = (CheckedTextView) dialogView.findViewById(R.id.dialogPart01);
		partTwoTextView = (CheckedTextView) dialogView.findViewById(R.id.dialogPart02);
		partThreeTextView = (CheckedTextView) dialogView.findViewById(R.id.dialogPart03);
		
		// The part labels take the text colour of the bytes label, so all labels match. Only part
		// one is bold, marking it as the current part.
		if(splitted) {
			partOneTextView.setVisibility(View.VISIBLE);
			partOneTextView.setTextColor(bytesTextView.getTextColors());
			partOneTextView.setTypeface(null, Typeface.BOLD);
			partTwoTextView.setVisibility(View.VISIBLE);
			partTwoTextView.setTextColor(bytesTextView.getTextColors());
			partThreeTextView.setVisibility(View.VISIBLE);
			partThreeTextView.setTextColor(bytesTextView.getTextColors());
		}
		
		this.setView(dialogView);
		// The dialog cannot be dismissed with back or an outside tap; the caller must dismiss it.
		this.setCancelable(false);
	}
	
	/**
	 * Liefert die Nachricht, welche im Fortschrittsdialog angezeigt wird
	 */
	public TextView getDialogMessage() {
		return dialogMessage;
	}

	/**
	 * Setzt die Nachricht, welche im Fortschrittsdialog angezeigt wird
	 */
	public void setDialogMessage(TextView dialogMessage) {
		// Only replaces the field. The view inside the dialog layout stays unchanged.
		this.dialogMessage = dialogMessage;
	}

	/**
	 * Liefert die Prozent-Anzeige
	 */
	public TextView getPercentTextView() {
		return percentTextView;
	}
	
	/**
	 * Liefert die Bytes-Anzeige
	 */
	public TextView getBytesTextView() {
		return bytesTextView;
	}

	/**
	 * Liefert die Fortschrittbalken-Anzeige
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	/**
	 * Liefert die Fortschrittbalken-Anzeige (klein)
	 */
	public ProgressBar getProgressBarSmall() {
		return progressBarSmall;
	}
	
	/**
	 * 
	 * Setzt den Fortschritt des Dialogs.
	 * Berechnet intern die Prozentzahl und setzt die UI-Elemente entsprechend.
	 * @param loadedBytes bereits geladene Bytes
	 * @param whichProgress PROGRESS_ONE fuer den primaeren, sonst sekundaeren Fortschritt
	 */
	public void setLoadedBytes(long loadedBytes, int whichProgress){
		this.loadedBytes = loadedBytes;
		// Shows loaded against total, e.g. "1.5 MB / 3.0 MB". The total reads "0 Byte" while
		// setBytesToLoad has not been called.
		bytesTextView.setText(bytesToString(loadedBytes) + " / " + bytesToString(bytesToLoad));
		calculateAndSetPercent(whichProgress);
	}
	
	/**
	 * 
	 * Berechnet Prozent (int) und fuellt entsprechend die UI-Elemente.
	 * @param whichProgress PROGRESS_ONE fuer den primaeren, sonst sekundaeren Fortschritt
	 */
	private void calculateAndSetPercent(int whichProgress) {
		// Guards against division by zero. With no total, percentInt keeps its previous value,
		// which starts at 0.
		if (bytesToLoad != 0) {
			// Cast to double before dividing so integer division does not truncate. Example: 512
			// of 2048 bytes gives 25.0, shown as "25 %".
			double percentDouble = ((double) loadedBytes * 100) / bytesToLoad;
			percentInt = MathUtils.round(percentDouble);
			percentTextView.setText(Integer.toString(percentInt) + " %");
		} else {
			percentTextView.setText(Integer.toString(percentInt) + " %");
		}
		// The percent is written to the primary or secondary bar. The small bar is never updated
		// here.
		if(whichProgress == PROGRESS_ONE) {
			progressBar.setProgress(percentInt);
		} else {
			progressBar.setSecondaryProgress(percentInt);
		}
	}
	
	/**
	 * Konvertiert Bytes in passenden String (Kilobyte, Megabyte, Gigabyte).
	 * @param bytes Anzahl Bytes
	 * @return formatierter String
	 */
	public static String bytesToString(long bytes) {
		String toReturn;
		// The thresholds are strict, so exactly 1024 bytes shows as "1024 Byte". Example: 1536
		// gives "1.5 KB"; 5 * 1024 * 1024 + 1 gives "5.0 MB".
		if(bytes > FileUtils.ONE_KBYTE_BYTES) {
			// bytes zu KB
			double doubleBytes = ((double) bytes / FileUtils.ONE_KBYTE_BYTES);
			if(doubleBytes > FileUtils.ONE_MBYTE_KBYTES) {
				// KB zu MB
				doubleBytes = (doubleBytes / FileUtils.ONE_MBYTE_KBYTES);
				if(doubleBytes > FileUtils.ONE_GBYTE_MBYTES) {
					// MB zu GB
					doubleBytes = (doubleBytes / FileUtils.ONE_GBYTE_MBYTES);
					toReturn = formatter.format(doubleBytes) + " GB";
				} else {
					toReturn = formatter.format(doubleBytes) + " MB";
				}
			} else {
				toReturn = formatter.format(doubleBytes) + " KB";
			}
		} else {
			toReturn = Long.toString(bytes) + " Byte";
		}
		
		return toReturn;
	}

	/**
	 * Setzt gesamtzahl an zu ladenden Bytes
	 * @param bytesToLoad
	 */
	public void setBytesToLoad(long bytesToLoad) {
		this.bytesToLoad = bytesToLoad;
	}
	
	public CheckedTextView getPartOneTextView() {
		return partOneTextView;
	}

	public CheckedTextView getPartTwoTextView() {
		return partTwoTextView;
	}

	public CheckedTextView getPartThreeTextView() {
		return partThreeTextView;
	}

	public void resetProgressOne() {
		// Resetting also rewrites the bytes label and sets the primary bar to 0.
		setLoadedBytes(0, PROGRESS_ONE);
	}
}
