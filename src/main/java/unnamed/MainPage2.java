package unnamed;

import java.util.Vector;

/**
 * Category list at main page level 2. Its flag and both item vectors are static, so every instance
 * shares them and they survive reopening the form.
 */
public final class MainPage2 extends CategoryListForm {

	private static boolean flag;

    private static Vector list1 = null;
    
    private static Vector list2 = null;
	
	final void setHasNext(boolean flag) {
		MainPage2.flag = flag;
	}
	
	final boolean hasMore() {
		return flag;
	}
    
    final Vector getFixedItems() {
		return list1;
	}

	final void setFixedItems(Vector list1) {
		MainPage2.list1 = list1;
	}

	final Vector getItemIds() {
		return list2;
	}

	final void setItemIds(Vector list2) {
		MainPage2.list2 = list2;
	}

	public final String getTargetPage() {
    	return "mainPage2.mobi";
    }
    
    /**
     * This form has no pages
     */
    public final int getPageIndex() {
        // A page index of -1 makes MobiViewer.back pop the form stack rather than page back.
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
