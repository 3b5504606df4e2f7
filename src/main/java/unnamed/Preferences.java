/*
 * Lists the saved bookmark notes, nine per page, and opens or deletes them. show reads the store,
 * loads titles if none are loaded, pages the notes and shows them in an ItemListCanvas. Selecting
 * a bookmark finds its title, sets "recordId", "titleId" and "next", then runs the viewer to open
 * the record form. A delete first shows a yes/no dialog; confirming removes the record and reloads
 * "bookmarks.mobi" through the viewer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public final class Preferences extends BaseScreen {

    private String[] labels;
    private Vector bookmarks;
    /**
     * Static, so the page is kept when a new Preferences is built; resetPageIndex puts it back to
     * 0.
     */
    private static int pageIndex = 0;
    
    /**
     * True while the delete confirmation dialog is up.
     */
    public static boolean deleting = false;
    
    public static void resetPageIndex() {
		pageIndex = 0;
	}

	public Preferences(String pageName, boolean back) {
    	super();
        this.pageName = pageName;
        this.retryOnError = back;
	}
	
    /**
     * Return the current page index
     */
    public final int getPageIndex() {
        return pageIndex;
    }

    public final void handleCommand(int commandType) {
    	// Only indexes greater than labels.length stop here; an index equal to it reaches
    	// selectItem, which pages forward or resets.
    	if (menuList.getSelectedIndex() > labels.length) {
        	busy = false;
            return;
    	}
        switch (commandType) {
            case 0:
                selectItem(menuList.getSelectedIndex());
                break;
            // Codes 16 and 18 both delete. The first press shows the dialog; a second press while
            // the dialog is shown deletes. Example: page 1, row 2 gives pos 2 + 1*9 = 11, the
            // twelfth bookmark.
            case 16:
            case 18:
            	if (menuList.dialogShown) {
	            	deleting = false;
	    			int pos = menuList.getSelectedIndex() + (pageIndex * 9);
	    			Bookmark bookmark = ((Bookmark)bookmarks.elementAt(pos));
	            	BookmarkStore bookmarkStore = null;
	                try {
	                	bookmarkStore = new BookmarkStore();
	                	// Row 9 is "More...", which deletes nothing.
	                	if (menuList.getSelectedIndex() < 9)
	                		bookmarkStore.deleteRecord(bookmark);
	                } catch (RecordStoreException ex) {
	                	// The list reloads with the error drawn over it.
	                	viewer.getHashtable().put("errorMessage", StringResources.getString("record_error"));
	    			} finally {
	    				if (bookmarkStore != null) {
	    					bookmarkStore.closeStore();
	    				}
	    			}
		            viewer.getHashtable().put("next", "bookmarks.mobi");
		            Thread thread = new Thread(viewer);
		            thread.start();
            	} else {
	            	deleting = true;
	        		menuList.dialogShown = true;
	            	removeMenuCommands();
	        		addYesNoCommands();
	        		menuList.refresh();
            	}
            	break;
            // Code 17 cancels: the dialog closes and the submit and main-menu commands return.
            case 17:
            	menuList.dialogShown = false;
            	deleting = false;
            	busy = false;
            	removeYesNoCommands();
        		addCommands();
        		menuList.refresh();
        		break;
            default:
                super.handleCommand(commandType);
        }
    }

    public final void selectItem(int index) {
        // We don't have a "More..." item - navigate to the next form
        if ((menuList.getItemCount() == 10) && (index == 9)) {
        	goForward();
            return;
        }

		if (index >= labels.length) {
            busy = false;
            menuList.reset();
            return;
        }

		// Rows index into the current page, so pageIndex * 9 converts a row to a position in the
		// full list; row 0 on page 2 is bookmark 18.
		int pos = index + (pageIndex * 9);
		Bookmark bookmark = ((Bookmark)bookmarks.elementAt(pos));
		// With no titles loaded, titles load by the "auto_drm" key when that key starts with the
		// "carrier" resource. Otherwise auto DRM is activated if the license store calls for it; a
		// store error or failed activation returns without navigating.
		if (titles == null || titles.size() == 0) {
    		String autoDrm = StringResources.findString("auto_drm");
        	String carrier = StringResources.findString("carrier");
            if (carrier != null && autoDrm.startsWith(carrier)) {
            	try {
            		loadTitlesByKey(autoDrm);
            	} catch (Exception ex) {
            		showError(ex);
            	}
            } else {
	    		LicenseStore licenseStore = null;
	    		try {
	    			licenseStore = new LicenseStore();
	    		} catch (RecordStoreException ex) {
	    			return;
	    		}
	    		if (licenseStore.checkAutoDrm()) {
	    			if(!activateDrm(licenseStore.getDrmId())) {
	    				return;
	    			}
	    		}
	    		try {
	    			loadTitles();
		        } catch (Exception ex) {
		            showError(ex);
		        }
            }
        }
		TitleInfo title = null;
		// The loop keeps the last loaded title whose id equals the bookmark's title. With no
		// match, busy clears and the list resets.
		for (int i = 0; i < titles.size(); i++) {
			TitleInfo candidate = ((TitleInfo)titles.elementAt(i));
			if (candidate.getTitleId().equals(bookmark.getTitle())) {
				title = candidate;
			}
		}
		if (title == null) {
			busy = false;
			menuList.reset();
			return;
		}
		showTitle(title);
		// Clearing first keeps parameters from earlier screens out of the record request.
		viewer.getHashtable().clear();
        viewer.getHashtable().put("recordId", bookmark.getUrl());
        viewer.getHashtable().put("titleId", title.getTitleId());
        viewer.getHashtable().put("next", "record.mobi");

        Thread thread = new Thread(viewer);
        thread.start();
    }

    private void addCommands() {
        menuList.addCommand(submitCommand);
        menuList.addCommand(mainMenuCommand);
	}

    public final void show() {
    	// Repeats only after an empty later page steps pageIndex back. A store error shows the
    	// error and ends without a list.
    	while (true) {
    		try {
    			BookmarkStore bookmarkStore = new BookmarkStore();
    			bookmarks = bookmarkStore.getBookmarks();
    			bookmarkStore.closeStore();
    		} catch (RecordStoreException ex) {
    			showError(ex);
    			return;
    		}

            // Load titles, if they have not been loaded already
        	if (titles == null || titles.size() == 0) {
        		loadTitles();
            }

        	Vector notes = new Vector();
    		for (int i = 0; i < bookmarks.size(); i++) {
    			notes.addElement(((Bookmark)bookmarks.elementAt(i)).getNote());
    		}
    		labels = paginate(notes, pageIndex);
            
            menuList = new ItemListCanvas(labels, this);

            // An empty page after the first one: step back a page and retry
            if ((labels == null || labels.length == 0) && (pageIndex != 0)) {
            	onPreviousPage();
            } else {
	    		if (labels == null || labels.length == 0) {
		    		menuList.setNotice(StringResources.getString("no_bookmarks"));
	    		} else {
	    			addCommands();
		    		menuList.setDialogText(StringResources.getString("delete_confirm"));
	    		}
		    	menuList.setHeading(StringResources.getString("bookmarks"));
		        // Page 0 offers the main menu; later pages offer Back.
		        if (pageIndex == 0) {
		            menuList.addCommand(mainMenuCommand);
		        } else {
		            menuList.addCommand(backCommand);
		        }
		        menuList.setCommandListener(this);
		        viewer.getDisplay().setCurrent(menuList);
		        break;
            }
        }
    }

	public final String getTargetPage() {
		return "bookmarks.mobi";
	}

    /**
     * Go to the next page
     */
    public final void onNextPage() {
        // Only moves the index; show reads it the next time the list is built.
        pageIndex++;
    }
    
    public final void onPreviousPage() {
        pageIndex--;
    }

}
