/*
 * Second category main page: gives CategoryListForm the request form "mainPage2.mobi", the next
 * form "mainPage3.mobi" and page number 2. Its items, ids and more-flag are static, so all
 * instances share them and they survive leaving the screen.
 */
package unnamed;

import java.util.Vector;

public final class MainPage2 extends CategoryListForm {

	private static boolean hasNext;

    private static Vector fixedItems = null;
    
    private static Vector itemIds = null;
	
	final void setHasNext(boolean hasNext) {
		MainPage2.hasNext = hasNext;
	}
	
	final boolean hasMore() {
		return hasNext;
	}
    
    final Vector getFixedItems() {
		return fixedItems;
	}

	final void setFixedItems(Vector fixedItems) {
		MainPage2.fixedItems = fixedItems;
	}

	final Vector getItemIds() {
		return itemIds;
	}

	final void setItemIds(Vector itemIds) {
		MainPage2.itemIds = itemIds;
	}

	public final String getTargetPage() {
    	return "mainPage2.mobi";
    }
    
    /**
     * This form has no pages
     */
    public final int getPageIndex() {
        // -1 makes MobiViewer.back pop the form stack instead of paging within this form.
        return -1;
    }

    public final void onNextPage() {
    }
    
    public final void onPreviousPage() {
    }
    
    public MainPage2(String pageName, boolean back) {
        super(pageName, back);
    }

	final String getRequestForm() {
		return "mainPage2.mobi";
	}

	final String getNextForm() {
		return "mainPage3.mobi";
	}

	final int getMainPage() {
		return 2;
	}

}
