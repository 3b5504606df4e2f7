/*
 * Runs a search for a subclass-chosen page, lists the returned names and opens the record for a
 * chosen entry. Ids, names and pageIndex are static, so subclasses and later instances share one
 * result set and page. show runs the search through runWithTimeout. It then lists the current page
 * or, when no ids came back, jumps back to the search page with a noResults flag.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import mobi.calrero.ScreenRouter;

public abstract class ResultsScreen extends BaseScreen implements Runnable {
	
	private static Vector ids;
	private static Vector names;
	
	static int pageIndex = 0;
	
	public ResultsScreen(String pageName, boolean retry) {
		this.pageName = pageName;
		this.retryOnError = retry;
	}
	
	public final int getPageIndex() {
		return pageIndex;
	}

	public void run() {
		// A retried screen skips the request and keeps the earlier results and page.
		if (!retryOnError) {
			pageIndex = 0;
			String url = ScreenRouter.buildFormUrl(getSearchPage(), viewer);
			ResponseParser parser = new ResponseParser();
		
			Hashtable variables;
			try {
				variables = parser.readFields(url, new String[] {"ids", "names"});
			} catch (Exception e) {
				showError(e);
				return;
			}
			
			ids = (Vector) variables.remove("ids");
			names = (Vector) variables.remove("names");
			viewer.setHashtable(parser.getResults());
		}
	}
	
	public final void handleCommand(int commandType) {
		if (busy)
			return;
		
		busy = true;
		
		if (commandType == 0) 
			selectItem(menuList.getSelectedIndex());
		else {
			// Command 5 on the first page is passed on as command 10; on later pages it steps back
			// one page.
			if (commandType == 5 && pageIndex == 0)
				super.handleCommand(10);
			else if (commandType == 5 && pageIndex != 0) {
				pageIndex--;
				viewer.nextForm(getResultsPage());
			} else
				super.handleCommand(commandType);
		}
	}
	
	public final void selectItem(int choice) {
		
		// A full page has ten entries, and the tenth moves forward instead of opening a record.
		if (menuList.getItemCount() == 10 && choice == 9) {
			goForward();
			return;
		}
		
		if (choice >= menuList.getItemCount()) {
			busy = false;
			menuList.reset();
			return;
		}
		
		viewer.getHashtable().clear();
		
		// Turns the on-page position into an index into ids; for example, choice 3 on page 2 gives
		// 3 + 2*9 = 21.
		choice += pageIndex*9;
		String recordId = (String) ids.elementAt(choice);
		
		viewer.getHashtable().put("recordId", recordId);
		viewer.getHashtable().put("next", "record.mobi");
		Thread thread = new Thread(viewer);
		thread.start();
	}
	
	abstract String getResultsPage();
	
	public final void show() {
		if (!runWithTimeout(this))
			showError(new ServerTimeoutException(10));
		
		if (errorShown)
			return;
		
		if (ids == null) {
			viewer.getHashtable().put("next", getSearchPage());
			viewer.getHashtable().put("noResults", "true");
			viewer.setJumpedFlag();
			Thread thread = new Thread(viewer);
			thread.start();
			return;
		}
		
		String[] pagedNames = paginate(names, pageIndex);
		
		menuList = new ItemListCanvas(pagedNames, this);
		menuList.setHeading(StringResources.getString("search_results"));
		menuList.addCommand(submitCommand);
		menuList.addCommand(backCommand);
		menuList.setCommandListener(this);		
		viewer.getDisplay().setCurrent(menuList);
	}

	abstract String getSearchPage();
	
	public final void onPreviousPage() {
		pageIndex--;
	}

}
