/*
 * Loads the titles the device may open and lists them nine to a page, with a "more" entry that
 * leads to the next page. Loading runs in run under runWithTimeout. It uses the configured
 * auto-DRM key when that key matches the carrier; otherwise it activates the stored key and sends
 * the stored DRMs. The page number is static, so it carries across instances until resetPage.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * Lists the available titles
 *
 */
public final class TitlesScreen extends BaseScreen implements Runnable {
	private static int titlePage = 0;
	private static String firstPageName = "mainPage1.mobi";

	public static void resetPage() {
		titlePage = 0;
	}

	public final int getPageIndex() {
		return titlePage;
	}

	public final void run() {
		/* connect to server */
		String autoDrm;

		if (titles == null || titles.size() == 0) {
			/* don't connect if we already have titles */
			autoDrm = StringResources.findString("auto_drm");
			String region = StringResources.findString("carrier");

			// The auto-DRM key is used only when a carrier is configured and the key begins with
			// it; this path skips the license store.
			if (region != null && autoDrm.startsWith(region)) {
				
					try {
						loadTitlesByKey(autoDrm);
					}
					catch (Exception e) {
						showError(e);
						return;
					}
				
				return;
			}

			LicenseStore store;
			try {
				store = new LicenseStore();
			}
			catch (RecordStoreException r) {
				// Without a license store no titles are loaded, and the error is shown.
				showError(r);
				return;
			}

			String key = null;

			if (store.checkAutoDrm()) {
				key = store.getDrmId();
				// A failed activation stops here without loading titles.
				if (!activateDrm(key)) {
					return;
				}
			}

			try {
				loadTitles();
			}
			catch (Exception e1) {
				showError(e1);
				return;
			}
		}

	}

	public final void handleCommand(int command) {

		if (command == 0) {
			selectItem(menuList.getSelectedIndex());
		}
		else {
			super.handleCommand(command);
		}
	}

	public final void selectItem(int selected) {
		TitleInfo title;

		// the tenth entry of a full page is the "more" item
		if (menuList.getItemCount() == 10 && selected == 9) {

			goForward();

		}
		else {

			// A selection beyond the shown entries clears busy and resets the list.
			if (selected >= menuList.getItemCount()) {
				busy = false;
				menuList.reset();
				return;
			}

			// Item 3 on page 2 gives title 21.
			int index = selected + titlePage * 9;
			title = (TitleInfo) titles.elementAt(index);
			this.showTitle(title);

			viewer.getHashtable().put("next", TitlesScreen.firstPageName);
			Thread t = new Thread(viewer);
			t.start();
		}
	}

	public final void show() {
		if (!runWithTimeout(this)) {
			this.showError(new ServerTimeoutException(8));
		}

		if (this.errorShown) {
			return;
		}

		super.pageName = "titles.mobi";
		Vector names = new Vector();
		String titleName;
		String errorLabel = null;

		// Expired licenses take precedence over invalid ones. In either case the list stays empty,
		// and only an error notice with the main-menu command is shown.
		if (expiredTitles != null && expiredTitles.size() != 0) {
			errorLabel = StringResources.getString("drm_expired");
		}
		else if (invalidTitles != null && invalidTitles.size() != 0) {
			errorLabel = StringResources.getString("drm_invalid");
		}
		else {

			for (int i = 0; i < titles.size(); i++) {
				titleName = ((TitleInfo) titles.elementAt(i)).getTitle();
				names.addElement(titleName);
			}
			// With exactly one title the list is skipped, and that title's first page opens
			// directly.
			if (names.size() == 1) {
				viewer.getHashtable().put("next", this.firstPageName);
				viewer.setTitle(((TitleInfo) titles.elementAt(0)));
				Thread t = new Thread(this.viewer);
				t.start();
				return;
			}
			mode = 1;

		}

		String[] array = paginate(names, titlePage);
		super.menuList = new ItemListCanvas(array, this);

		if (errorLabel != null) {
			super.menuList.setNotice(StringResources.getString("error"));
			super.menuList.setErrorMessage(errorLabel);
			super.menuList.addCommand(super.mainMenuCommand);

		}
		else {
			super.menuList.addCommand(super.submitCommand);

			// Page 0 offers the main menu, and later pages offer back.
			if (titlePage == 0) {
				super.menuList.addCommand(super.mainMenuCommand);

			}
			else {
				super.menuList.addCommand(super.backCommand);

			}

		}
		menuList.setCommandListener(this);
		super.viewer.getDisplay().setCurrent(menuList);

	}

	public final void onPreviousPage() {
		--titlePage;
	}

	public final void onNextPage() {
		++titlePage;
	}

	public final String getTargetPage() {
		return "titles.mobi";
	}
}
