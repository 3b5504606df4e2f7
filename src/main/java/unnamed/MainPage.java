package unnamed;

import java.util.Vector;

public final class MainPage extends CategoryListForm {
	
	private static boolean loaded;
	
	private static Vector items2 = null;
	
	private static Vector extraItems = null;
	
	private static int pageIndex = 0;

	/**
	 * The flag and lists are static, so every MainPage instance shares the same paging state.
	 */
	final void setHasNext(boolean loaded) {
		this.loaded = loaded;
	}

	final boolean hasMore() {
		return loaded;
	}

	final Vector getFixedItems() {
		return items2;
	}

	final void setFixedItems(Vector items) {
		items2 = items;
	}	

	final Vector getItemIds() {
		return extraItems;
	}

	final void setItemIds(Vector itemIds) {
		extraItems = itemIds;
	}
	
	public final String getTargetPage() {
		return "mainPage1.mobi";
	}

	public final int getPageIndex() {
		return pageIndex;
	}
	
	/**
	 * The page index is static and is not bounds-checked here; callers keep it in range.
	 */
	public final void onNextPage() {
		pageIndex++;
	}
	
	public final void onPreviousPage() {
		pageIndex--;
	}

	public MainPage(String pageName, boolean loadFromRms) {
		super(pageName, loadFromRms);
		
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
