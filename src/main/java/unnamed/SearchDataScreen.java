package unnamed;

/**
 * This screen provides a page that aids in searching by word or phrase
 * 
 * 
 */
public final class SearchDataScreen extends SearchScreen {

	public SearchDataScreen(String pageName, boolean retry) {
		super(pageName, retry);
	}

	/**
	 * Search results for words go to their own results page.
	 */
	public final String getTargetPage() {
		return "searchData.mobi";
	}

	/**
	 * Word search results load from this page, not from getTargetPage's.
	 */
	final String getResultsPage() {
		return "searchDataResults.mobi";
	}
}
