/*
 * Supplies fixed page names and list state for a CategoryListForm page. The paging flag, fixed
 * items, item ids and page index are static. Every MainPage instance therefore reads and writes
 * the same values, and a newly built page keeps the earlier page position.
 */
package unnamed;

import java.util.Vector;

public final class MainPage extends CategoryListForm {
	
	private static boolean hasNext;
	
	private static Vector fixedItems = null;
	
	private static Vector itemIds = null;
	
	private static int pageIndex = 0;

	final void setHasNext(boolean hasNext) {
		MainPage.hasNext = hasNext;
	}

	final boolean hasMore() {
		return hasNext;
	}

	final Vector getFixedItems() {
		return fixedItems;
	}

	final void setFixedItems(Vector fixedItems) {
		MainPage.fixedItems = fixedItems;
	}	

	final Vector getItemIds() {
		return itemIds;
	}

	final void setItemIds(Vector itemIds) {
		MainPage.itemIds = itemIds;
	}
	
	public final String getTargetPage() {
		return "mainPage1.mobi";
	}

	public final int getPageIndex() {
		return pageIndex;
	}
	
	public final void onNextPage() {
		pageIndex++;
	}
	
	public final void onPreviousPage() {
		pageIndex--;
	}

	public MainPage(String pageName, boolean retry) {
		super(pageName, retry);
		
	}
	
	final String getNextForm() {
		return "mainPage2.mobi";
	}

	final int getMainPage() {
		return 1;
	}

	final String getRequestForm() {
		return "mainPage1.mobi";
	}
}
