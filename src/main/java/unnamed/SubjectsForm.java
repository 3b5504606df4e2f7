package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import mobi.calrero.ScreenRouter;

public final class SubjectsForm extends BaseScreen implements Runnable {
	
	// don't forget to synchronize these two (index by index, one->otherStringId)
	private static Vector subjects;
	private static Vector subjectIds;
	
	// form requested after a subject is chosen, as given by the server
	private static String nextForm; 
	private static int pageIndex = 0;
	
	// set in run, used in selectItem, decides to take subjectId or recordId as a parameter
	private static boolean usingNames = false;

	public SubjectsForm(String pageName, boolean retry) {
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
		if (!retryOnError) { // regenerate page data
			pageIndex = 0;
			
	    	String url = ScreenRouter.buildFormUrl("subjectsMain.mobi", viewer);

	    	Hashtable data = null;
			ResponseParser parser = new ResponseParser();
			try {
				data = parser.readFields(url, new String[] {"subjects", "ids", "footnote", "names"});
			}
			catch (Exception e) {
				showError(e);
				return;
			}
	
			// extracted parsed page
			subjectIds = (Vector)data.remove("ids");
			subjects = (Vector)data.remove("subjects");
			usingNames = false;
            // Names are sent instead of subjects when a subject leads straight to a record, and
            // then the id is sent as recordId.
            if (subjects == null) { /* subjects and names are alternatives */
            	usingNames = true;
                subjects = (Vector)data.remove("names");
            }
            
            // substitute the fields into the hashtable
			if (data != null && data.size() != 0) {
				viewer.setHashtable(data);
			}

			// The next form is kept from the last response that gave one; a response without
			// "next" leaves it as it was.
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
			pageIndex++;
			viewer.nextForm(getTargetPage());
			return;
		}
		
		if (index >= menuList.getItemCount()) {
			busy = false;
			menuList.reset();
			return;
		}
		
		// map the on-page index to the index in the whole list
		index = index + (pageIndex * 9);

		viewer.getHashtable().remove("iteration");
		viewer.getHashtable().remove("title");
		viewer.getHashtable().remove("recordsLeft");
		
		viewer.getHashtable().put("next", nextForm); 
		viewer.getHashtable().put(usingNames ? "recordId" : "subjectId", subjectIds.elementAt(index));
		
		Thread t = new Thread(viewer);
		t.start();
		
		return;
	}
	
	public String getTargetPage() {
		return "subjectsMain.mobi";
	}
	
	// BaseScreen override
	public void show() {
		if (!runWithTimeout(this)) {
			showError(new ServerTimeoutException(14));
		}
		
		if (super.errorShown) { // if there was an error with this canvas prevent it from being shown
			return;
		}
		
		// go straight to the record when data is already present
		if ((viewer.getHashtable().get("data")) != null) {
			viewer.setJumpedFlag();
			viewer.getHashtable().put("next", "record.mobi");
			Thread t = new Thread(viewer);
			t.start();
		}
		else {

			String[] labels = paginate(subjects, pageIndex);

			menuList = new ItemListCanvas(labels, this);
	
			menuList.addCommand(submitCommand);
			menuList.addCommand(backCommand);
			
			menuList.setCommandListener(this);
			viewer.getDisplay().setCurrent(menuList);
		}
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
