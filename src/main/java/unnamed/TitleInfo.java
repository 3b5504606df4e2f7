package unnamed;

/**
 * Holds the fields of the current title; the fields are package-private and are filled in from
 * outside this class.
 */
public final class TitleInfo {
	String titleId;
	String title;
	String drm;
	String pageTitle;
	String subtitle;
	String footnote;

	public final String getDrm() {
		return drm;
	}

	public final String getTitleId() {
		return titleId;
	}
	
	public final String getFootnote() {
		return footnote;
	}

	public final String getTitle() {
		return title;
	}
	
	public final String getPageTitle() {
		return pageTitle;
	}
	
	public final String getSubtitle() {
		return subtitle;
	}
	
	/**
	 * An empty subtitle counts as missing, the same as null.
	 */
	public final boolean hasSubtitle() {
		if (subtitle != null && subtitle.length() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
}
