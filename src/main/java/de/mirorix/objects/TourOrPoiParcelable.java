package de.mirorix.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the augmented reality view needs of a tour or POI, to be passed on in an intent: id,
 * title, icon and position.
 */
public class TourOrPoiParcelable implements Parcelable {

	private String mId;
	private String mTitle;
	private String mIconName;
	private double mLatitude;
	private double mLongitude;
	private double mAltitude;

	/**
	 * The altitude is the one of a detailed object, else the highest point of the object.
	 */
	public TourOrPoiParcelable(TourOrPoi tourOrPoi) {
		// The object must not be null; only the id, title, icon and position are taken over.
		mId = tourOrPoi.getId();
		mTitle = tourOrPoi.getTitle();
		mIconName = tourOrPoi.getIconName();
		mLatitude = tourOrPoi.getLatitude();
		mLongitude = tourOrPoi.getLongitude();
		// DetailedTourOrPoi has its own altitude; for a plain object the highest point is used.
		mAltitude = tourOrPoi instanceof DetailedTourOrPoi ? ((DetailedTourOrPoi) tourOrPoi).getAltitude()
				: tourOrPoi.getMaxAltitude();
	}

	private TourOrPoiParcelable(Parcel in) {
		// Fields are read in the order writeToParcel writes them: three strings, then three
		// doubles. Change both together, or the values shift into the wrong fields.
		mId = in.readString();
		mTitle = in.readString();
		mIconName = in.readString();
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
		mAltitude = in.readDouble();
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getIconName() {
		return mIconName;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * @return the altitude in metres, 0 when unknown
	 */
	public double getAltitude() {
		return mAltitude;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mId);
		out.writeString(mTitle);
		out.writeString(mIconName);
		out.writeDouble(mLatitude);
		out.writeDouble(mLongitude);
		out.writeDouble(mAltitude);
	}

	public static final Parcelable.Creator<TourOrPoiParcelable> CREATOR = new Parcelable.Creator<TourOrPoiParcelable>() {
		@Override
		public TourOrPoiParcelable createFromParcel(Parcel in) {
			return new TourOrPoiParcelable(in);
		}

		@Override
		public TourOrPoiParcelable[] newArray(int size) {
			return new TourOrPoiParcelable[size];
		}
	};
}
