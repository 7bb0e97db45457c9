package de.mirorix.objects;

/**
 * Settings of the app's project in the content API.
 */
public class ProjectConfiguration {

	/**
	 * The newest version of the app ({"versionCode", "versionName", "changeLog"}).
	 */
	public static class VersionInfo {

		/**
		 * 0 when the answer has no version code.
		 */
		private int versionCode;
		private String changeLog;

		public int getVersionCode() {
			return versionCode;
		}

		/**
		 * @return what the version brings, as HTML
		 */
		public String getChangeLog() {
			return changeLog;
		}

		public boolean hasChangeLog() {
			// A change log of blanks only counts as none.
			return changeLog != null && changeLog.trim().length() > 0;
		}
	}
}
