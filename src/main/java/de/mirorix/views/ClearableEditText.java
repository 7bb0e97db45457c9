package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A search field: a text field with a clear button at its right end, shown while it holds text,
 * which empties it; the keyboard's search (or enter) key asks for a search with the text. The
 * field takes android:hint, android:singleLine, android:inputType and android:imeOptions from its
 * layout. The listeners get the field's window token (to hide the keyboard) and its tag as a
 * string (null without a tag).
 */
public class ClearableEditText extends LinearLayout {

	/**
	 * Told of the field's changes and requests.
	 */
	public interface ClearableEditTextListener {
		/**
		 * The text changed.
		 */
		void onTextChanged();

		/**
		 * The user asked for a search with the text.
		 */
		void onSearchRequested(IBinder windowToken, String tag, String searchTerm);

		/**
		 * The text was cleared.
		 */
		void onCleared(IBinder windowToken, String tag);
	}

	/** the attributes taken from the layout, in the ascending order of their ids */
	private static final int[] TEXT_ATTRIBUTES = { android.R.attr.hint, android.R.attr.singleLine,
			android.R.attr.inputType, android.R.attr.imeOptions };

	private final List<ClearableEditTextListener> mListeners = new ArrayList<ClearableEditTextListener>();
	private EditText mEditText;
	private ImageButton mClearButton;

	public ClearableEditText(Context context) {
		super(context);
		init(context, null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.clearable_edit_text, this, true);
		mEditText = (EditText) findViewById(R.id.clearable_edit_text_edittext);
		mClearButton = (ImageButton) findViewById(R.id.clearable_edit_text_clear);

		if (attrs != null) {
			// Indices 0 to 3 below follow TEXT_ATTRIBUTES, which obtainStyledAttributes needs
			// sorted by id; a new attribute has to be inserted in order and the indices
			// renumbered.
			TypedArray attributes = context.obtainStyledAttributes(attrs, TEXT_ATTRIBUTES);
			CharSequence hint = attributes.getText(0);
			if (hint != null) {
				mEditText.setHint(hint);
			}
			// Only attributes present in the layout are applied; otherwise the settings of
			// clearable_edit_text stay.
			if (attributes.hasValue(1)) {
				mEditText.setSingleLine(attributes.getBoolean(1, true));
			}
			if (attributes.hasValue(2)) {
				mEditText.setInputType(attributes.getInt(2, EditorInfo.TYPE_CLASS_TEXT));
			}
			if (attributes.hasValue(3)) {
				mEditText.setImeOptions(attributes.getInt(3, EditorInfo.IME_ACTION_SEARCH));
			}
			// A TypedArray must be recycled once read.
			attributes.recycle();
		}

		mClearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearText();
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
				// Iterates over a copy, so a listener may add listeners while being told.
				for (ClearableEditTextListener listener : new ArrayList<ClearableEditTextListener>(mListeners)) {
					listener.onTextChanged();
				}
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search and done actions count, and so does the enter key, only on its down event
				// so one press gives one request; event is null for keyboard actions.
				boolean search = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN);
				if (search) {
					// Trimmed; the term may be empty and listeners are told all the same.
					String term = getText().trim();
					for (ClearableEditTextListener listener : new ArrayList<ClearableEditTextListener>(mListeners)) {
						listener.onSearchRequested(getWindowToken(), getTagString(), term);
					}
				}
				// true consumes the action; other actions go on to the default handling.
				return search;
			}
		});
		// Sets the button for the initial text, as the watcher only runs on changes.
		updateClearButton();
	}

	public void addClearListener(ClearableEditTextListener listener) {
		// Null and duplicates are ignored, so each listener is told once per event.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * @return the text of the field, "" when empty
	 */
	public String getText() {
		return mEditText.getText() != null ? mEditText.getText().toString() : "";
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public void setHint(CharSequence hint) {
		mEditText.setHint(hint);
	}

	/**
	 * Empties the field and tells the listeners.
	 */
	public void clearText() {
		// setText runs the watcher, so listeners get onTextChanged before onCleared; onCleared is
		// sent even when the field was already empty.
		mEditText.setText("");
		for (ClearableEditTextListener listener : new ArrayList<ClearableEditTextListener>(mListeners)) {
			listener.onCleared(getWindowToken(), getTagString());
		}
	}

	private void updateClearButton() {
		mClearButton.setVisibility(getText().length() > 0 ? VISIBLE : GONE);
	}

	private String getTagString() {
		return getTag() != null ? getTag().toString() : null;
	}
}
