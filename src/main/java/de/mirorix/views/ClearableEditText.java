package de.mirorix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A search field: while it holds text it shows a clear button at its right end, which empties it;
 * the keyboard's search (or enter) key asks for a search with the text. The listeners get the
 * field's window token (to hide the keyboard) and its tag as a string (null without a tag).
 */
public class ClearableEditText extends EditText {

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

	private final List<ClearableEditTextListener> mListeners = new ArrayList<ClearableEditTextListener>();
	private Drawable mClearButton;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClearButton = getResources().getDrawable(R.drawable.ic_clear_text);
		mClearButton.setBounds(0, 0, mClearButton.getIntrinsicWidth(), mClearButton.getIntrinsicHeight());
		updateClearButton();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
				for (ClearableEditTextListener listener : mListeners) {
					listener.onTextChanged();
				}
			}
		});
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean search = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN);
				if (search) {
					String term = getText() != null ? getText().toString().trim() : "";
					for (ClearableEditTextListener listener : mListeners) {
						listener.onSearchRequested(getWindowToken(), getTagString(), term);
					}
				}
				return search;
			}
		});
	}

	public void addClearListener(ClearableEditTextListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * Empties the field and tells the listeners.
	 */
	public void clearText() {
		setText("");
		for (ClearableEditTextListener listener : mListeners) {
			listener.onCleared(getWindowToken(), getTagString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - mClearButton.getIntrinsicWidth()) {
			clearText();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void updateClearButton() {
		Drawable[] drawables = getCompoundDrawables();
		boolean hasText = getText() != null && getText().length() > 0;
		setCompoundDrawables(drawables[0], drawables[1], hasText ? mClearButton : null, drawables[3]);
	}

	private String getTagString() {
		return getTag() != null ? getTag().toString() : null;
	}
}
