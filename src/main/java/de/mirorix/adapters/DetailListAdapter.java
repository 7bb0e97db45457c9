package de.mirorix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.IDetailListFragment;
import de.mirorix.images.ImageLoaderManager;
import de.mirorix.location.LocationUtils;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.DateParser;
import de.mirorix.utils.TimeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of an object list tab: one row per tour or POI of the list it is given, in that list's
 * order. The adapter keeps the list itself, not a copy: changes to it show after
 * notifyDataSetChanged.
 * <p>
 * With sections enabled (enableSection) the objects are grouped: each enabled section is a header
 * row (a TourOrPoi of the type SectionType.SECTION_TYPE) followed by the objects it accepts, in
 * list order; sections without objects are left out. A section enabled twice, or two sections
 * that accept the same type, show those objects twice.
 * <p>
 * In check box mode each object row has a check box for the edit mode; the checked state is kept
 * on the objects (TourOrPoi.isCheckedInListView) and rows cannot be tapped. The fast scroll
 * sections (initializeSectionIndexer) follow the sort order of the tab.
 */
public class DetailListAdapter extends BaseAdapter implements SectionIndexer, CompoundButton.OnCheckedChangeListener {

	private static final int VIEW_TYPE_SECTION = 0;
	private static final int VIEW_TYPE_ELEMENT = 1;

	private static final String UNKNOWN_SECTION = "?";

	private static class ViewHolder {
		CheckBox checkBox;
		ImageView image;
		TextView title;
		TextView info;
		TextView distance;
	}

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final int mThumbnailSize;
	private List<TourOrPoi> mElements;
	/** the rows: the objects, with the section headers when sections are enabled */
	private List<TourOrPoi> mRows = new ArrayList<TourOrPoi>();
	private final List<SectionType> mEnabledSections = new ArrayList<SectionType>();
	private boolean mLongTitles;
	private boolean mCheckBoxModeEnabled;
	private boolean mSkiresortAsSnowreport;

	private String[] mSections = new String[0];
	/** the first row of each fast scroll section */
	private int[] mSectionPositions = new int[0];
	/** the fast scroll section of each row */
	private int[] mRowSections = new int[0];

	/**
	 * @param elements the objects to show; the adapter shows this list itself
	 */
	public DetailListAdapter(Context context, List<TourOrPoi> elements) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mThumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mElements = elements;
		buildRows();
	}

	/**
	 * Shows this list instead of the current one (the list itself, not a copy).
	 */
	public void setElements(List<TourOrPoi> elements) {
		mElements = elements;
	}

	/**
	 * Adds a section, after those enabled before.
	 */
	public void enableSection(SectionType sectionType) {
		mEnabledSections.add(sectionType);
		buildRows();
	}

	/**
	 * Titles are shown whole instead of on one line.
	 */
	public void enableLongTitles() {
		mLongTitles = true;
	}

	/**
	 * @param snowreport true to show the snow of ski resorts (depth at the top and in the valley,
	 *            last snowfall) instead of their altitudes
	 */
	public void setSkiresortAsSnowreport(boolean snowreport) {
		mSkiresortAsSnowreport = snowreport;
	}

	public boolean showsSkiresortsAsSnowreport() {
		return mSkiresortAsSnowreport;
	}

	/**
	 * Shows or hides the check boxes; every object starts and ends the mode unchecked.
	 */
	public void setCheckBoxModeEnabled(boolean enabled) {
		if (enabled != mCheckBoxModeEnabled) {
			selectAllRows(false);
		}
		mCheckBoxModeEnabled = enabled;
	}

	/**
	 * Checks or unchecks every object shown.
	 */
	public void selectAll(boolean checked) {
		selectAllRows(checked);
		notifyDataSetChanged();
	}

	private void selectAllRows(boolean checked) {
		for (TourOrPoi row : mRows) {
			if (!isSection(row)) {
				row.setCheckedInListView(checked);
			}
		}
	}

	/**
	 * @return true when every object shown is checked
	 */
	public boolean allItemsChecked() {
		for (TourOrPoi row : mRows) {
			if (!isSection(row) && !row.isCheckedInListView()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true when at least one object shown is checked
	 */
	public boolean hasCheckedItem() {
		for (TourOrPoi row : mRows) {
			if (!isSection(row) && row.isCheckedInListView()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the row of the object (the first, when sections show it twice), -1 when it is not
	 *         shown
	 */
	public int indexOf(TourOrPoi element) {
		for (int i = 0; i < mRows.size(); i++) {
			if (!isSection(mRows.get(i)) && mRows.get(i).equals(element)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void notifyDataSetChanged() {
		buildRows();
		super.notifyDataSetChanged();
	}

	private void buildRows() {
		List<TourOrPoi> rows = new ArrayList<TourOrPoi>();
		List<TourOrPoi> elements = mElements != null ? new ArrayList<TourOrPoi>(mElements) : new ArrayList<TourOrPoi>();
		if (mEnabledSections.isEmpty()) {
			rows.addAll(elements);
		} else {
			for (SectionType sectionType : mEnabledSections) {
				SectionList section = new SectionList(sectionType);
				for (TourOrPoi element : elements) {
					section.add(element);
				}
				if (section.hasElements()) {
					rows.addAll(section.getElements());
				}
			}
		}
		mRows = rows;
		if (mRowSections.length != mRows.size()) {
			// the fast scroll sections belong to the rows before; they are rebuilt by
			// initializeSectionIndexer
			mRowSections = new int[mRows.size()];
		}
	}

	private static boolean isSection(TourOrPoi row) {
		return SectionType.SECTION_TYPE.equals(row.getType());
	}

	// ------------------------------------------------------------------ fast scroll sections

	/**
	 * Builds the fast scroll sections of the rows for the tab's sort order: first letters for the
	 * alphabet, steps of distance, duration, length, price or snow depth, the ranking, the
	 * difficulty or the date; a section header is a section of its own. Tabs without a sort order
	 * get no sections.
	 */
	public void initializeSectionIndexer(IDetailListFragment.DetailListTabType tabType) {
		List<String> sections = new ArrayList<String>();
		List<Integer> positions = new ArrayList<Integer>();
		int[] rowSections = new int[mRows.size()];
		if (tabType != null && tabType.getComparator() != null) {
			String last = null;
			for (int i = 0; i < mRows.size(); i++) {
				String label = getSectionLabel(mRows.get(i), tabType);
				if (last == null || !last.equals(label) || isSection(mRows.get(i))) {
					sections.add(label);
					positions.add(i);
					last = label;
				}
				rowSections[i] = sections.size() - 1;
			}
		}
		mSections = sections.toArray(new String[sections.size()]);
		mSectionPositions = new int[positions.size()];
		for (int i = 0; i < positions.size(); i++) {
			mSectionPositions[i] = positions.get(i);
		}
		mRowSections = rowSections;
	}

	private String getSectionLabel(TourOrPoi row, IDetailListFragment.DetailListTabType tabType) {
		if (isSection(row)) {
			return row.getTitle();
		}
		String label = UNKNOWN_SECTION;
		switch (tabType) {
		case ALPHABET:
			String title = row.getTitle() != null ? row.getTitle().trim() : "";
			if (title.length() > 0 && Character.isLetterOrDigit(title.charAt(0))) {
				label = title.substring(0, 1).toUpperCase(Locale.GERMAN);
			}
			break;
		case DISTANCE:
			float distance = LocationUtils.getDistanceFromCurrentLocation(row);
			if (distance != Float.MAX_VALUE) {
				label = getStepLabel(distance / 1000.0, new int[] { 1, 2, 5, 10, 20, 50, 100, 200, 500 }, " km");
			}
			break;
		case DURATION:
			if (row.getTime() > 0) {
				label = (row.getTime() / 60) + " h";
			}
			break;
		case RANKING:
			label = Long.toString(Math.round(row.getRanking()));
			break;
		case LENGTH:
			if (row.getLength() > 0) {
				label = getStepLabel(row.getLength() / 1000.0, new int[] { 5, 10, 15, 20, 30, 50, 100 }, " km");
			}
			break;
		case DIFFICULTY:
			if (row.getReadableDifficulty().length() > 0) {
				label = row.getReadableDifficulty();
			}
			break;
		case DATE:
			String date = DateParser.getReadableDateString(row.getDayOfInspection());
			if (date != null) {
				label = date;
			}
			break;
		case PRICE:
			if (row.getPrice() >= 0) {
				label = getStepLabel(row.getPrice(), new int[] { 10, 20, 50, 100, 200, 500 }, " \u20AC");
			}
			break;
		case DEPTHOFSNOW:
			Skiresort skiresort = row.getSkiresort();
			if (skiresort != null && skiresort.getSnow() != null && skiresort.getSnow().getSnowfallTotalTop() >= 0) {
				label = getStepLabel(skiresort.getSnow().getSnowfallTotalTop(), new int[] { 20, 50, 100, 150, 200, 300 }, " cm");
			}
			break;
		case LASTSNOWFALL:
			Skiresort resort = row.getSkiresort();
			String snowfall = resort != null && resort.getSnow() != null ? DateParser.getReadableDateString(resort.getSnow().getLastSnowfall()) : null;
			if (snowfall != null) {
				label = snowfall;
			}
			break;
		default:
			break;
		}
		return label;
	}

	/**
	 * @return "< STEP UNIT" for the first step above the value, "> LAST UNIT" above all steps
	 */
	private static String getStepLabel(double value, int[] steps, String unit) {
		for (int step : steps) {
			if (value < step) {
				return "< " + step + unit;
			}
		}
		return "> " + steps[steps.length - 1] + unit;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (mSectionPositions.length == 0) {
			return 0;
		}
		return mSectionPositions[Math.max(0, Math.min(section, mSectionPositions.length - 1))];
	}

	@Override
	public int getSectionForPosition(int position) {
		return position >= 0 && position < mRowSections.length ? mRowSections[position] : 0;
	}

	// ------------------------------------------------------------------ rows

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(mRows.get(position)) ? VIEW_TYPE_SECTION : VIEW_TYPE_ELEMENT;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Section headers cannot be tapped, nor any row in check box mode.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !mCheckBoxModeEnabled && !isSection(mRows.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TourOrPoi row = mRows.get(position);
		if (isSection(row)) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.detaillist_section_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.detaillist_section_title)).setText(row.getTitle());
			return convertView;
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.detaillist_item, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.detaillist_item_checkbox);
			holder.image = (ImageView) convertView.findViewById(R.id.detaillist_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.detaillist_item_title);
			holder.info = (TextView) convertView.findViewById(R.id.detaillist_item_info);
			holder.distance = (TextView) convertView.findViewById(R.id.detaillist_item_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(row.getTitle());
		if (mLongTitles) {
			holder.title.setSingleLine(false);
			holder.title.setEllipsize(null);
		} else {
			holder.title.setSingleLine(true);
			holder.title.setEllipsize(TextUtils.TruncateAt.END);
		}

		String info = getInfo(row);
		holder.info.setText(info);
		holder.info.setVisibility(info != null && info.length() > 0 ? View.VISIBLE : View.GONE);

		if (row.getLatitude() != 0 || row.getLongitude() != 0) {
			holder.distance.setText(LocationUtils.getReadableDistanceFromCurrentLocation(row));
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
		}

		// a recycled row may still wait for the image of the object it showed before
		ImageLoaderManager.getImageLoaderInstance(mContext).cancelDisplayTask(holder.image);
		holder.image.setImageResource(R.color.table_divider_color);
		if (row.getImageid() != null && row.getImageid().length() > 0) {
			ImageLoaderManager.getImageLoaderInstance(mContext).displayImage(
					new ImageLoaderManager.ImageToLoad(row.getImageid(), mThumbnailSize).getUrl(), holder.image);
		}

		// the listener is set after the state, so binding a recycled row changes no object
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setVisibility(mCheckBoxModeEnabled ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(row.isCheckedInListView());
		holder.checkBox.setTag(row);
		holder.checkBox.setOnCheckedChangeListener(this);

		return convertView;
	}

	/**
	 * @return the line under the title: length, duration and difficulty of a tour, the date of a
	 *         condition, the price of an offer, the snow or the altitudes of a ski resort, the
	 *         altitude of another object; null when there is nothing to tell
	 */
	private String getInfo(TourOrPoi row) {
		if (row.isTour()) {
			List<String> parts = new ArrayList<String>();
			if (row.getLength() > 0) {
				parts.add(row.getReadableLength());
			}
			if (row.getTime() > 0) {
				parts.add(TimeFormat.format(TimeFormat.Format.HH_MM_h, row.getTime()));
			}
			if (row.getReadableDifficulty().length() > 0) {
				parts.add(row.getReadableDifficulty());
			}
			return TextUtils.join(" | ", parts);
		}
		if (row.isOfType(DetailedTourOrPoiType.skiresort) && row.getSkiresort() != null) {
			Skiresort skiresort = row.getSkiresort();
			if (mSkiresortAsSnowreport && skiresort.getSnow() != null) {
				String snow = mContext.getString(R.string.Schnee_Berg_Tal, skiresort.getSnow().getSnowfallTotalTop(),
						skiresort.getSnow().getSnowfallTotalBase());
				String lastSnowfall = DateParser.getReadableDateString(skiresort.getSnow().getLastSnowfall());
				return lastSnowfall != null ? snow + " | " + mContext.getString(R.string.Letzter_Schneefall) + " " + lastSnowfall : snow;
			}
			if (skiresort.getAltitudeTop() > 0) {
				return skiresort.getAltitudeBase() + " - " + skiresort.getAltitudeTop() + " m";
			}
			return null;
		}
		if (row.isOfType(DetailedTourOrPoiType.condition)) {
			return row.getSnippetString();
		}
		if (row.isOfType(DetailedTourOrPoiType.offer)) {
			if (row.getPriceText() != null && row.getPriceText().length() > 0) {
				return row.getPriceText();
			}
			return row.getPrice() >= 0 ? String.format(Locale.GERMAN, "%.2f \u20AC", row.getPrice()) : null;
		}
		if (row.isOfType(DetailedTourOrPoiType.comment) && row.getComment() != null) {
			return row.getComment().getText();
		}
		return row.getMaxAltitude() > 0 ? Math.round(row.getMaxAltitude()) + " m" : null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getTag() instanceof TourOrPoi) {
			((TourOrPoi) buttonView.getTag()).setCheckedInListView(isChecked);
		}
	}
}
