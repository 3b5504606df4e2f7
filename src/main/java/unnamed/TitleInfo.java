/*
 * Holds one title's id, display name, drm, locale and search-entry labels, which other screens
 * read through its getters.
 */
package unnamed;

public final class TitleInfo {
	String titleId;
	String title;
	String drm;
	String searchDataTag;
	/**
	 * Label of the extra search entry, which list screens add only when hasSearchTitlesTag is
	 * true.
	 */
	String searchTitlesTag;
	String locale;

	public final String getDrm() {
		return drm;
	}

	public final String getTitleId() {
		return titleId;
	}
	
	public final String getLocale() {
		return locale;
	}

	public final String getTitle() {
		return title;
	}
	
	public final String getSearchDataTag() {
		return searchDataTag;
	}
	
	public final String getSearchTitlesTag() {
		return searchTitlesTag;
	}
	
	/**
	 * An empty searchTitlesTag counts as missing, the same as null.
	 */
	public final boolean hasSearchTitlesTag() {
		if (searchTitlesTag != null && searchTitlesTag.length() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
}
