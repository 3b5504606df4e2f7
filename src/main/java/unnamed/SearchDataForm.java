/*
 * Search-data results screen: ResultsScreen with searchData.mobi as its search page and
 * searchDataResults.mobi as its target and results page, and each next page raises pageIndex by
 * one.
 */
package unnamed;

public final class SearchDataForm extends ResultsScreen {
	
	public SearchDataForm(String pageName, boolean retry) {
		super(pageName, retry);
	}

	final String getSearchPage() {
		return "searchData.mobi";
	}
	
	public String getTargetPage() {
		return "searchDataResults.mobi";
	}

	final String getResultsPage() {
		return "searchDataResults.mobi";
	}
	
	// ResultsScreen override
	public void onNextPage() {
		pageIndex++;
	}
}
