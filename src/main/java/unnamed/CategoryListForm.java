package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import mobi.calrero.ScreenRouter;

/**
 * List of fixed categories followed by custom categories and the search entries.
 */
public abstract class CategoryListForm extends BaseScreen implements Runnable {
	
	// don't forget to synchronize these two (index by index, one->otherStringId)
	private static Vector customCategoryIds = null;
	private static Vector customCategoryNames = null;
	private String[] items;
	
	public CategoryListForm(String pageName, boolean retry) {
		super();
		this.pageName = pageName;
		this.retryOnError = retry;
	}

	abstract Vector getFixedItems();
	abstract void setFixedItems(Vector items);

	abstract Vector getItemIds();
	abstract void setItemIds(Vector ids);
	
	abstract void setHasNext(boolean status);
	abstract boolean hasMore();
	
	// Runnable override
	public void run() {
		// A retry keeps the categories already loaded, but only if ids and a title id are present;
		// otherwise the request is made again.
		if (retryOnError && getItemIds() != null && viewer.getTitle() != null && viewer.getTitle().getTitleId() != null) {
			// there already are the subjects, don't make another request
		}
		else {
			// either first time coming here, or the previous request failed; throw out the old subjects and/or make a new request!
	    	Hashtable data = null;
	    	
			viewer.getHashtable().remove("drms");
			viewer.getHashtable().remove("pageTitle");
			// A title with a drm is requested by its drm, otherwise by its title id, with no drm left
			// from an earlier title.
			if (viewer.getTitle().getDrm() != null) {
				viewer.getHashtable().put("drm", viewer.getTitle().getDrm());
			}
			else {
				viewer.getHashtable().remove("drm");
				viewer.getHashtable().put("titleId", viewer.getTitle().getTitleId());
			}
	    	
	    	// make the request and parse the page
	    	String url = ScreenRouter.buildFormUrl(getRequestForm(), viewer);
			ResponseParser parser = new ResponseParser();
			try {
				data = parser.readFields(url, new String[] {"page", "customCategoryId", "customCategoryName", "ids"});
			}
			catch (Exception e) {
				showError(e);
				return;
			}
			
			setItemIds((Vector)data.remove("ids"));
			setFixedItems((Vector)data.remove("page"));
			customCategoryIds = (Vector)data.remove("customCategoryId");
			customCategoryNames = (Vector)data.remove("customCategoryName");
			
			if (data.get("nextList") != null && data.get("nextList").equals("true")) {
				setHasNext(true);
			}
			else {
				setHasNext(false);
			}
			
			// If either custom vector is missing, both are reset to empty, so the two stay the
			// same length.
			if (customCategoryIds == null || customCategoryNames == null) {
				customCategoryIds = new Vector();
				customCategoryNames = new Vector();
			}

			if (data != null && data.size() != 0) {
				viewer.setHashtable(data);
			}
		}
	}
	
	// BaseScreen override
	public final void handleCommand(int c) {
		if (busy) {
			return;
		}
		busy = true;
		if (c == 0) {
			selectItem(menuList.getSelectedIndex());
		}
		else if (c == 11) {
			viewer.titles();
		}
		else {
			super.handleCommand(c);
		}
	}

	// BaseScreen override
	public final void selectItem(int index) {
		if (index >= menuList.getItemCount()) {
			busy = false;
			menuList.reset();
			return;
		}
		
		viewer.getHashtable().remove("iteration");
		viewer.getHashtable().remove("title");
		viewer.getHashtable().remove("recordsLeft");
		viewer.getHashtable().remove("drms");
		
		// Menu layout: fixed items, then custom items, then the page title entry at index total,
		// an optional subtitle entry, then an optional "next" entry last.
		int total = getFixedItems().size() + customCategoryIds.size();
		
		if (index < getFixedItems().size()) { /* choose a non-custom item */
			viewer.getHashtable().put("itemId", getItemIds().elementAt(index));
			viewer.getHashtable().put("mainPage", "" + getMainPage());
			viewer.getHashtable().put("next", "subjectsMain.mobi");
		}
		else if (index == total) { /* choose "Go to Word/Phrase" */
			viewer.getHashtable().put("next", "searchData.mobi");
		}
		else if (viewer.getTitle().hasSearchTitlesTag() && index == total + 1) { /* choose "Go to Content */
			viewer.getHashtable().put("next", "searchTitles.mobi");
		}
		else if (this.hasMore() && index == items.length - 1) { /* choose "Next 10 >" */
			viewer.getHashtable().put("next", getNextForm());
		}
		else { /* choose a custom item */
			// Falls through for indexes between the fixed items and total. For example, 4 fixed
			// and index 6 gives custom entry 2.
			int customIndex = index - getFixedItems().size(); // custom part of index; it starts right after fixed categories
			viewer.getHashtable().put("customCategoryId", customCategoryIds.elementAt(customIndex));
			viewer.getHashtable().put("next", "customCategory.mobi");
		}
		
		Thread t = new Thread(viewer);
		t.start();
	}
	
	abstract int getMainPage();
	abstract String getNextForm();
	
	
	// BaseScreen override
	public final void show() {
		viewer.startLoadingScreen();

		TitleInfo title = viewer.getTitle();

		// Loading runs through run() under a time limit; on timeout the error is shown and
		// errorShown stops the menu from being built.
		if (!runWithTimeout(this)) {
			showError(new ServerTimeoutException(13));
		}
		if (super.errorShown) { // if there was an error with this canvas prevent it from being shown
			return;
		}
		
		// Size is fixed plus custom, plus one or two title entries, plus one for "next". For
		// example, 5+2+2+1 gives 10.
		items = new String[getFixedItems().size() + customCategoryIds.size() + (title.hasSearchTitlesTag() ? 2 : 1) + (this.hasMore() ? 1 : 0)];
		
		for (int i=0; i<getFixedItems().size(); i++) {
			items[i] = (String) getFixedItems().elementAt(i);
		}
		
		for (int i=getFixedItems().size(); i<customCategoryNames.size()+getFixedItems().size(); i++) {
			items[i] = (String) customCategoryNames.elementAt(i-getFixedItems().size());
		}
		
		items[getFixedItems().size()+customCategoryIds.size()] = title.getSearchDataTag();
		if (title.hasSearchTitlesTag()) {
			items[getFixedItems().size()+customCategoryIds.size()+1] = title.getSearchTitlesTag();
		}
		
		if (this.hasMore()) {
			items[items.length - 1] = StringResources.getString("next");
		}
		
		menuList = new ItemListCanvas(items, this);
		menuList.addCommand(submitCommand);
		// Only on the main page is there a back command: a titles command in mode 1, otherwise the
		// main menu command.
		if (this.getMainPage() == 1) {
			String titlesLabel;
			if (mode == 1)
				titlesLabel = StringResources.getString("titles");
			else
				titlesLabel = StringResources.getString("title");
			Command titlesCommand = new Command(titlesLabel, Command.BACK, 11);
			
			if (mode == 1) {
				menuList.addCommand(titlesCommand);
			}
			else {
				menuList.addCommand(mainMenuCommand);
			}
		}
		else {
			menuList.addCommand(homeCommand);
		}
		
		menuList.setCommandListener(this);
		viewer.getDisplay().setCurrent(menuList);
	}
	
	abstract String getRequestForm();
}
