/*
 * A fluent wrapper around a platform Dialog that asks for a title, checks it and reports it to a
 * listener. create builds the dialog and finds its edit field and two buttons, the setters adjust
 * captions, text and callbacks and return this for chaining, and show wires the button handlers
 * and displays the dialog. Confirming a blank entry or one the acceptor rejects shows a toast and
 * leaves the dialog open; otherwise the input listener gets the text and the dialog closes.
 */
package de.mirorix.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

public class TitleInputDialog {

	public interface ICancelListener {
		public void onInputCanceled();
	}

	public interface ITitleInputListener {
		public void onTitleEntered(String title);
	}

	public interface ITitleInputAcceptor {
		public boolean acceptTitle(String title);
	}

	/**
	 * Optional; when null, every non-blank title is accepted.
	 */
	private ITitleInputAcceptor mAcceptor;
	/**
	 * String resource id shown when the acceptor rejects a title; the constructor sets a default
	 * that setNotAcceptedMessage replaces.
	 */
	private int mNotAcceptedMessage;
	private ICancelListener mCancelListener;
	private ITitleInputListener mInputListener;
	private Context mContext;
	private Dialog mDialog;
	private Button mButtonCancel, mButtonConfirm;
	private EditText mEditText;

	private TitleInputDialog(Context context, ITitleInputListener inputListener) {
		mContext = context;
		mDialog = new Dialog(mContext);
		mDialog.setContentView(R.layout.title_input_dialog);
		mEditText = (EditText) mDialog.findViewById(R.id.title_input_dialog_edittext);
		mButtonCancel = (Button) mDialog.findViewById(R.id.title_input_dialog_btn_cancel);
		mButtonConfirm = (Button) mDialog.findViewById(R.id.title_input_dialog_btn_save);
		mInputListener = inputListener;
		mNotAcceptedMessage = R.string.Dieser_Titel_ist_bereits_vergeben;
	}

	public static TitleInputDialog create(Context context, ITitleInputListener inputListener) {
		return new TitleInputDialog(context, inputListener);
	}

	/**
	 * Returns the raw text, untrimmed, or an empty string when the field has no text.
	 */
	public String getEnteredTitle() {
		return mEditText.getText() != null ? mEditText.getText().toString() : "";
	}

	public TitleInputDialog setTitleAcceptor(ITitleInputAcceptor acceptor) {
		mAcceptor = acceptor;
		return this;
	}

	public TitleInputDialog setCancelListener(ICancelListener cancelListener) {
		mCancelListener = cancelListener;
		return this;
	}

	public TitleInputDialog setCaption(int stringId) {
		mDialog.setTitle(stringId);
		return this;
	}

	public TitleInputDialog setConfirmCaption(int stringId) {
		mButtonConfirm.setText(stringId);
		return this;
	}

	public TitleInputDialog setCancelCaption(int stringId) {
		mButtonCancel.setText(stringId);
		return this;
	}

	public TitleInputDialog setNotAcceptedMessage(int message) {
		mNotAcceptedMessage = message;
		return this;
	}

	public TitleInputDialog setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
		return this;
	}

	public TitleInputDialog setEditText(String text) {
		mEditText.setText(text);
		return this;
	}

	public TitleInputDialog setEditSelection(int pos) {
		mEditText.setSelection(pos);
		return this;
	}

	/**
	 * The handlers read the listener, acceptor and message fields at click time, so setters called
	 * after show still take effect.
	 */
	public void show() {
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only this button calls mCancelListener; closing the dialog another way, such as
				// with back when cancelable, does not.
				if (mCancelListener != null)
					mCancelListener.onInputCanceled();
				mDialog.dismiss();
			}
		});
		mButtonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String title = getEnteredTitle();
				// The trim is used only for the emptiness check: "   " shows the prompt toast,
				// while " Alps " is handed on with its spaces.
				if (title.trim().length() == 0) {
					Toast.makeText(mContext, R.string.Bitte_geben_Sie_einen_Titel_ein_, Toast.LENGTH_SHORT).show();
				} else if (mAcceptor == null || mAcceptor.acceptTitle(title)) {
					if (mInputListener != null)
						mInputListener.onTitleEntered(title);
					mDialog.dismiss();
				} else
					Toast.makeText(mContext, mNotAcceptedMessage, Toast.LENGTH_SHORT).show();
			}
		});
		mDialog.show();
	}

}
