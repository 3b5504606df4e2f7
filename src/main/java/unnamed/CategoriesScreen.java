package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import mobi.calrero.ScreenRouter;

/**
 * Lists the categories of the chosen subject, nine to a page.
 */
public final class CategoriesScreen extends BaseScreen implements Runnable {

	// don't forget to synchronize these two (index by index, one->otherStringId)
	private static Vector categories;
	/**
	 * Element i of categoryIds is the id of row i of categories; selectItem reads ids by the same
	 * index that paginate shows names by.
	 */
	private static Vector categoryIds;

	// form requested after a category is chosen, as given by the server
	private static String nextForm;
	private static int pageIndex = 0;

	public CategoriesScreen(String pageName, boolean retry) {
		super();
		this.pageName = pageName;
		this.retryOnError = retry;
	}

	// BaseScreen override
	public int getPageIndex() {
		return pageIndex;
	}

	// Runnable override
	public void run() {
		// A retry keeps the list and page already loaded; only a fresh load goes back to the first
		// page.
		if (!retryOnError) { // regenerate page data
			pageIndex = 0;

			String url = ScreenRouter.buildFormUrl("categories.mobi", viewer);

			Hashtable data = null;
			ResponseParser parser = new ResponseParser();
			try {
				data = parser.readFields(url, new String[] {"categories", "ids"});
			}
			catch (Exception e) {
				showError(e);
				return;
			}

			// The two lists are taken out first, so only the remaining fields reach the viewer's
			// hashtable.
			categoryIds = (Vector)data.remove("ids");
			categories = (Vector)data.remove("categories");

			// substitute the fields into the hashtable
			if (data.size() != 0) {
				viewer.setHashtable(data);
			}
			if (data.get("next") != null) {
				nextForm = data.get("next").toString();
			}
		}
	}

	// BaseScreen override
	public void handleCommand(int c) {
		if (busy) {
			return;
		}
		// Set before dispatch, so keys pressed while a choice loads are ignored; selectItem clears
		// it only for a row past the end of the list.
		busy = true;
		if (c == 0) {
			selectItem(menuList.getSelectedIndex());
			return;
		}
		super.handleCommand(c);
	}

	// BaseScreen override
	public void selectItem(int index) {
		// The tenth row of a full page is the next-page entry.
		if (menuList.getItemCount() == 10 && index == 9) {
			goForward();
			return;
		}

		// A row past the last item loads nothing and leaves the list as it was.
		if (index >= menuList.getItemCount()) {
			busy = false;
			menuList.reset();
			return;
		}

		viewer.getHashtable().remove("iteration");
		viewer.getHashtable().remove("title");
		viewer.getHashtable().remove("recordsLeft");

		viewer.getHashtable().put("next", nextForm);
		// Pages hold nine rows, so row 0 on page 1 is category 0 + 1 * 9 = 9.
		viewer.getHashtable().put("categoryId", categoryIds.elementAt(index + pageIndex * 9));

		// The viewer loads the next form on its own thread, off the thread that delivered the
		// command.
		Thread t = new Thread(viewer);
		t.start();
	}

	public String getTargetPage() {
		return "categories.mobi";
	}

	// BaseScreen override
	public void show() {
		if (!runWithTimeout(this)) {
			showError(new ServerTimeoutException(16));
		}

		// A timeout has already shown its error, so no list is built over it.
		if (super.errorShown) { // if there was an error with this canvas prevent it from being shown
			return;
		}

		menuList = new ItemListCanvas(paginate(categories, pageIndex), this);
		menuList.addCommand(submitCommand);
		menuList.addCommand(backCommand);
		menuList.setCommandListener(this);
		viewer.getDisplay().setCurrent(menuList);
	}

	// BaseScreen override
	public void onPreviousPage() {
		pageIndex--;
	}

	// BaseScreen override
	public void onNextPage() {
		pageIndex++;
	}
}
