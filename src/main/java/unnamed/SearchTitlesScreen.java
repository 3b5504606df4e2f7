package unnamed;

/**
 * This screen provides a page that aids in searching titles
 * 
 * 
 */
public final class SearchTitlesScreen extends SearchScreen {

	public SearchTitlesScreen(String pageName, boolean retry) {
		super(pageName, retry);
	}

	/**
	 * Search results for titles go to their own results page.
	 */
	public final String getTargetPage() {
		return "searchTitles.mobi";
	}

	final String getResultsPage() {
		return "searchTitlesResults.mobi";
	}
}
