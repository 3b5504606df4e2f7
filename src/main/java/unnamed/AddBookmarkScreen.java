/*
 * Lets the user name a bookmark for the record on show and saves it in a BookmarkStore. show
 * builds a form with one text field filled from the "title" parameter. handleCommand checks the
 * name and refuses a note already in use. It then stores the title id, the "recordId" parameter
 * and the name, puts the record form in "next" and runs the viewer on a new thread. Back returns
 * to the record form through a new RecordScreen whenever record history exists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class AddBookmarkScreen extends BaseScreen {
	
	private TextField nameField;

    public AddBookmarkScreen(String pageName) {	
    	super();
        this.pageName = pageName;
	}

	public final void handleCommand(int commandType) {
    	// busy stops a second command from being handled while one is in progress.
    	if (busy) return;
        busy = true;
		switch (commandType) {
		case 0:        // Submit
			// A name shorter than 2 characters after trimming puts the "min_search" message in
			// "empty", clears both stacks and rebuilds the form with a new field.
			if (nameField.getString().trim().length() < 2) {
				viewer.getHashtable().put("empty", StringResources.getString("min_search"));
				backStack.removeAllElements();
				forwardStack.removeAllElements();
				show();
				busy = false;
				return;
			}
            String url = viewer.getHashtable().get("recordId").toString();
            String title = viewer.getTitle().getTitleId();
            
        	BookmarkStore bookmarkStore = null;
            try {
            	bookmarkStore = new BookmarkStore();
				Vector bookmarks = bookmarkStore.getBookmarks();
	    		for (int i = 0; i < bookmarks.size(); i++) {
	    			Bookmark bookmark = ((Bookmark)bookmarks.elementAt(i));
					// The match uses the untrimmed text and is case-sensitive, so "Notes" and
					// "notes" count as different notes.
					if (bookmark.getNote().equals(nameField.getString())) {
						// When the top of the form stack is "record.mobi", "bookmark.mobi" is
						// pushed first, so the removal after the alert takes that entry rather
						// than the record form.
						if (viewer.getVector().elementAt(viewer.getVector().size() - 1).equals("record.mobi")) {
							viewer.getVector().insertElementAt("bookmark.mobi", viewer.getVector().size());
						}
		            	showAlert(StringResources.getString("bookmark_not_unique"), StringResources.getString("error"), viewer.getDisplay().getCurrent());
		            	viewer.getVector().removeElement(viewer.getVector().lastElement());
		            	busy = false;
		            	return;
	    			}
	    		}
				// On a RecordStoreException the record form shows the error over the record.
				bookmarkStore.addBookmark(title, url, nameField.getString());
            } catch (RecordStoreException ex) {
            	// A full store gets "device_is_full" and any other store error gets
            	// "record_error". The finally closes the store on every path, including the
            	// duplicate return.
            	viewer.getHashtable().put("errorMessage", StringResources.getString(ex instanceof RecordStoreFullException ? "device_is_full" : "record_error"));
			} finally {
				if (bookmarkStore != null) {
					bookmarkStore.closeStore();
				}
			}
			// The viewer's run() shows a loading screen, then opens the form held in "next".
			viewer.getHashtable().put("next", "record.mobi");
			viewer.getHashtable().put("backToRecord", "backToRecord");
        	Thread thread = new Thread(viewer);
        	thread.start();
			return;
		case 108:      // Back
			// Back becomes code 5, the code handed both to RecordScreen and to the base class.
			commandType = 5;
		}
        
        // Go back to record.mobi if it exists
        if (RecordScreen.recordHistory != null && RecordScreen.recordHistory.size() > 0) {
        	RecordScreen rs = new RecordScreen("record.mobi", true);
        	rs.setViewer(viewer);
        	rs.handleCommand(5);
	        return;
    	}
        
    	// With no record history, the base class handles the command; for Back it receives 5.
    	super.handleCommand(commandType);
	}

	public final void show() {
		// The field holds at most 100 characters and starts with the "title" parameter, cut to
		// fit. toString fails if that key is missing.
		nameField = new TextField(StringResources.getString("bookmarks"), "", 100, TextField.ANY);
		
		String bookmarkName = viewer.getHashtable().get("title").toString();
        Form form = new Form(bookmarkName);
        nameField.setString(bookmarkName.length() > 100 ? bookmarkName.substring(0, 100) : bookmarkName);
		form.append(nameField);
		form.addCommand(submitCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
        
        viewer.getDisplay().setCurrent(form);
	}

	public final String getTargetPage() {
		return null;
	}
    
}
