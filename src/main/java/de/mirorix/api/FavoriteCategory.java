/*
 * Describes one favourites list, either a built-in list or a user-named one. A built-in list
 * carries a fixed identifier, a name resource and an icon resource from FavoriteType. A user-named
 * list keeps its own name as both identifier and shown name. The public string constructor turns
 * any name into one of these two kinds, so names and shared constants can be compared through
 * equals.
 */
package de.mirorix.api;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.utils.FileUtils;

public class FavoriteCategory {

	/**
	 * Each built-in list has a stored identifier string, a name resource and an icon resource.
	 * CUSTOM stands for every name that matches no other identifier.
	 */
	private static enum FavoriteType {
		MYTRACKS("mytracks", R.string.Meine_Tracks,
				R.drawable.iconnav_btn_meine_tracks), 
		MEMOS("default",
				R.string.Merkzettel, R.drawable.iconnav_btn_merkzettel), 
		MYCONTENT("mycontent",
				R.string.Eigene_Inhalte, R.drawable.iconnav_btn_meine_tracks),
		TODO("planned", R.string.Moechte_ich_noch_machen, R.drawable.iconnav_btn_tour_todo),
		DONE("done", R.string.Habe_ich_schon_gemacht, R.drawable.iconnav_btn_tour_done), 
		RECENT("recent", R.string.Zuletzt_angesehen, R.drawable.iconnav_btn_merkzettel),
		/**
		 * CUSTOM has no resources of its own, because a custom category takes both its identifier
		 * and its shown name from mName.
		 */
		CUSTOM("custom", 0),
		MYTOURS("mytours", R.string.Eigene_Touren),
		MYCOMMENTS("mycomments", R.string.Eigene_Kommentare),
		MYCONDITIONS("myconditions", R.string.Eigene_aktuelle_Bedingungen);
		
		
		
		
		private String mIdentifier;
		private int mResId;
		private int mIconResId;
		
		/**
		 * Constants built with this constructor get icon resource 0, so getIconResId returns 0 for
		 * them.
		 */
		private FavoriteType(String identifier, int resId) {
			this(identifier, resId, 0);
		}
		
		private FavoriteType(String identifier, int resId, int iconResId) {
			mIdentifier = identifier;
			mResId = resId;
			mIconResId = iconResId;
		}
		
		public String getIdentifier() {
			return mIdentifier;
		}
		
		public int getNameResId() {
			return mResId;
		}
		
		public int getIconResId() {
			return mIconResId;
		}
		
	}
	
	
	/**
	 * The shared constants are built with the private constructor, so their mName stays null.
	 * Their identifier and shown name always come from the type.
	 */
	public final static FavoriteCategory MEMOS = new FavoriteCategory(FavoriteType.MEMOS);
	public final static FavoriteCategory MYCONTENT = new FavoriteCategory(FavoriteType.MYCONTENT);
	public final static FavoriteCategory MYTRACKS = new FavoriteCategory(FavoriteType.MYTRACKS);
	public final static FavoriteCategory TODO = new FavoriteCategory(FavoriteType.TODO);
	public final static FavoriteCategory DONE = new FavoriteCategory(FavoriteType.DONE);
	public final static FavoriteCategory RECENT = new FavoriteCategory(FavoriteType.RECENT);
	public final static FavoriteCategory MYTOURS = new FavoriteCategory(FavoriteType.MYTOURS);
	public final static FavoriteCategory MYCOMMENTS = new FavoriteCategory(FavoriteType.MYCOMMENTS);
	public final static FavoriteCategory MYCONDITIONS = new FavoriteCategory(FavoriteType.MYCONDITIONS);
	
	
	
	
	private FavoriteType mType;
	private String mName;
		
	/**
	 * The identifier match uses String.equals, so it is exact and case-sensitive. For example,
	 * "done" yields type DONE, while "Done" or "Hiking" yields CUSTOM with that name. A category
	 * built from "done" therefore equals FavoriteCategory.DONE.
	 */
	public FavoriteCategory(String name) {
		mName = name;
		mType = FavoriteType.CUSTOM;
		for (FavoriteType type : FavoriteType.values()) {
			if (type.getIdentifier().equals(name)) {
				mType = type;
				break;
			}
		}
	}
	
	private FavoriteCategory(FavoriteType type) {
		mType = type;
	}
	
	public static boolean isCustomCategory(String name) {
		FavoriteCategory category = new FavoriteCategory(name);
		return category.isCustomCategory();
	}
	
	public String getIdentifier() {
		return isCustomCategory() ? mName : mType.getIdentifier();
	}
	
	/**
	 * Built-in lists get their shown name from the string resource held by their type. Custom
	 * lists show their name unchanged.
	 */
	public String getFriendlyName() {
		return isCustomCategory() ? mName : 
			MyApplication.getStringValue(mType.getNameResId());
	}
	
	public int getIconResId() {
		return mType.getIconResId();
	}
	
	public String getFilename() {
		return FileUtils.generateFilename(getIdentifier());
	}
	
	/**
	 * Two categories are equal when either their identifiers or their generated filenames match.
	 * The hash code is taken from the identifier alone.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof FavoriteCategory) {
			FavoriteCategory category = (FavoriteCategory) obj;
			if (getIdentifier().equals(category.getIdentifier()) ||
					getFilename().equals(category.getFilename())) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return getIdentifier().hashCode();
	}
	
	private boolean isCustomCategory() {
		return mType.equals(FavoriteType.CUSTOM);
	}
}
