/*
 * Shows the top-level menu and routes a choice to its page by putting a "next" entry in the
 * viewer's table and running the viewer on a new thread. The static block picks the limited or
 * full entry list once and replaces each key in it with its localized text. An exit command first
 * turns the list into a yes/no confirmation; a second exit command while it is shown quits, and
 * command 17 restores the normal commands. Commands arriving while busy is set are dropped.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuScreen extends BaseScreen {
	
	private static String[] fullMenu = { "bundle",
										 "bookmarks",
									     "license_details",
									     "help",
									     "about" };
	
	private static String[] limitedMenu = { "bundle",
											"bookmarks",
										    "help",
										    "about" };
	
	private static String[] menuItems = null;
	public static boolean exiting;
	
	static {
		// When the auto_drm text starts with the carrier text, the license entry is left out.
		if (StringResources.getString("auto_drm").startsWith(StringResources.findString("carrier"))) {
			menuItems = limitedMenu;
		} else
			menuItems = fullMenu;
		
		// The chosen static array is overwritten in place, so afterwards it holds display text
		// rather than keys.
		for (short i = 0; i < menuItems.length; i++) {
			String key = menuItems[i];
			String item = StringResources.getString(key);
			menuItems[i] = item;
		}
		
		if (!BaseScreen.hasSecondComma(StringResources.getString("auto_drm")))
			menuItems[0] = StringResources.getString("app_title");
		
		exiting = false;
	}
	
	
	public MenuScreen() {
		retryOnError = false;
	}
	
	public final void handleCommand(int commandType) {
		if (busy)
			return;
		
		busy = true;
		if (commandType == 0) 
			selectItem(menuList.getSelectedIndex());
		else if (commandType == 13 ||
				 commandType == 18) {
			if (!menuList.dialogShown) {
				exiting = true;
				menuList.dialogShown = true;
				removeMenuCommands();
				addYesNoCommands();
				menuList.refresh();
				busy = false;
			} else
				viewer.exitApp();
		} else if (commandType == 17) {
			menuList.dialogShown = false;
			exiting = false;
			busy = false;
			removeYesNoCommands();
			addCommands();
			menuList.refresh();
		} else
			super.handleCommand(commandType);
	}
	
	public final void selectItem(int selectedIndex) {
		viewer.clearBackForms();
		
		String nextPage = null;
		
		// The limited menu has no license entry, so later entries shift by one
		if (menuItems.length == 4) {
			// For example, help sits at index 2 in the limited list, becomes 3 and so opens
			// help.mobi.
			if (selectedIndex > 1)
				selectedIndex++;
		}
		
		switch (selectedIndex) {
		case 0:
			nextPage = "titles.mobi";
			break;
		case 1:
			Preferences.resetPageIndex();
			nextPage = "bookmarks.mobi";
			break;
		case 2:
			nextPage = "titlesDrmFormatted.mobi";
			break;
			
		case 3:
			nextPage = "help.mobi";
			break;
			
		case 4:
			nextPage = "about.mobi";
			break;
		default:
			// An out-of-range selection clears busy and resets the list without navigating.
			busy = false;
			menuList.reset();
			return;
		}

		viewer.getHashtable().put("next", nextPage);
		Thread thread = new Thread(viewer);
		thread.start();
	}
	
	private void addCommands() {
		extraCommand = new Command(StringResources.getString("exit"), Command.EXIT, 13);
		menuList.addCommand(submitCommand);
		menuList.addCommand(extraCommand);
	}
	
	public final void show() {
		menuList = new ItemListCanvas(menuItems, this);
		menuList.setDialogText(StringResources.getString("exit_confirm"));
		addCommands();
		menuList.setCommandListener(this);
		viewer.getDisplay().setCurrent(menuList);
	}
	
	public final String getTargetPage() {
		return "menu.mobi";
	}

}
