/*
 * Fetches the names and record ids of one custom category from the server, shows them a page at a
 * time in an ItemListCanvas, and opens search results for the chosen record. The static lists and
 * page index outlive each instance, so a screen built with retryOnError set skips the request and
 * redraws from the last fetch and page. A full page has ten rows whose last row leads to the next
 * page, so each page holds nine records.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import mobi.calrero.ScreenRouter;

public final class CustomCategoryForm extends BaseScreen {
	/**
	 * Shared by every instance; set to 0 only on a fresh fetch and moved by handleCommand,
	 * onNextPage and onPreviousPage.
	 */
	private static int pageIndex = 0;
	
	private static Vector itemNames;
	private static Vector recordIds;

	public CustomCategoryForm(String pageName, boolean retry) {
		super();
		this.pageName = pageName;
		this.retryOnError = retry;
	}
	
	// BaseScreen override
	public final int getPageIndex() {
		return pageIndex;
	}

	// BaseScreen override
	public void show() {
		try {    		
			// On a retry nothing is requested and itemNames and recordIds keep the previous fetch.
			if (!retryOnError) { // regenerate page data
				pageIndex = 0;
				String locale = StringResources.getString("locale");
				viewer.getHashtable().put("locale", locale);
				viewer.getHashtable().put("titleId", viewer.getTitle().getTitleId());
		    	String url = ScreenRouter.buildFormUrl("customCategory.mobi", viewer);
		    	
				ResponseParser parser = new ResponseParser();
				Hashtable data = parser.readFields(url, new String[] {"list", "ids"});

				// The two lists are removed first so only the remaining fields become the viewer's
				// hashtable.
				recordIds = (Vector) data.remove("ids");
				itemNames = (Vector) data.remove("list");
				
				// substitute the fields into the hashtable
				if (data != null && data.size() != 0) {
					viewer.setHashtable(data);
				}
				
				viewer.getHashtable().get("type").equals("browse.mobi");
			}
		}
		catch (Exception e) {
			// A failed request or parse shows the error and leaves the screen unbuilt.
			showError(e);
			return;
		}
		
		String[] displayNames = paginate(itemNames, pageIndex);
		
		menuList = new ItemListCanvas(displayNames, this);
		menuList.addCommand(submitCommand);
		menuList.addCommand(backCommand);
		
		menuList.setCommandListener(this);
		viewer.getDisplay().setCurrent(menuList);
	}
	
	// BaseScreen override
	public void selectItem(int index) {
		handleCommand(0);
	}
	
	// BaseScreen override
	public void handleCommand(int c) {
		if (busy) { return; }
		busy = true;
		if (c == 0) {
			int index = menuList.getSelectedIndex();
			// With ten rows shown, the tenth row (index 9) is the next-page entry: the page
			// advances and this same form is requested again.
			if (menuList.getItemCount() == 10 && index == 9) {
				pageIndex++;
				viewer.nextForm(getTargetPage());
				return;
			}
			// A selection past the last row unlocks the screen and moves the highlight back to the
			// top.
			if (index >= menuList.getItemCount()) {
				busy = false;
				menuList.reset();
				return;
			}
			viewer.getHashtable().remove("type");
			// Only indexes below the item count get here; the page's offset makes it an index into
			// the whole list.
			viewer.getHashtable().put("customRecordId", recordIds.elementAt(index + pageIndex * 9));
			// Example: row 3 on the second page (pageIndex 1) reads record 3 + 1 * 9 = 12.
			viewer.getHashtable().put("next", "searchDataResults.mobi");
	    	Thread t = new Thread(viewer);
	    	t.start();
		}
		else {
			super.handleCommand(c);
		}
	}

	// BaseScreen override
	public String getTargetPage() {
		return "customCategory.mobi";
	}

	// BaseScreen override
	public void onNextPage() {
		pageIndex++;
	}

	// BaseScreen override
	public void onPreviousPage() {
		pageIndex--;
	}
	
}
