/*
 * Supplies the search and results page names for title searches and advances the page index shared
 * with ResultsScreen.
 */
package unnamed;

public final class TitleSearchScreen extends ResultsScreen {
	
	public TitleSearchScreen(String pageName, boolean retry) {
		super(pageName, retry);
	}

	final String getSearchPage() {
		return "searchTitles.mobi";
	}
	
	public final String getTargetPage() {
		return "searchTitlesResults.mobi";	
	}

	final String getResultsPage() {
		return "searchTitlesResults.mobi"; 
	}

	public final void onNextPage() {
		pageIndex++;
	}

}
