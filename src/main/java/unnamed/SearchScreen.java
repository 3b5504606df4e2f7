/*
 * Abstract screen that asks for search text and hands it to the viewer thread. show builds a
 * 50-character TextBox with submit and back commands. If a "noResults" flag was left in the shared
 * table, show removes it and shows an alert over the box. On submit, handleCommand replaces the
 * shared table with the search and the subclass's results page, drops the last entry of the
 * viewer's vector, and starts the viewer.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public abstract class SearchScreen extends BaseScreen
{
	private TextBox searchBox;

	public SearchScreen(String pageName, boolean retry)
	{
		super();
		this.pageName = pageName;
		this.retryOnError = retry;
	}

  abstract String getResultsPage();

  public final void handleCommand(int commandCode)
  {
	  if (busy) return;
	  busy = true;

	  Thread thread;
	  if (commandCode == 0)
	  {
	      // Text shorter than two characters after trimming is refused: " a " trims to "a", length
	      // 1. busy is cleared so the user can retry.
	      if (searchBox.getString().trim().length() < 2)
  	      {
	    	  showAlert(StringResources.getString("min_search"), StringResources.getString("error"), this.viewer
	            .getDisplay().getCurrent());
  	        busy = false;
  	        return;
          }
	      // The table is cleared first, so only "search" and "next" reach the results request.
	      viewer.getHashtable().clear();
	      viewer.getHashtable().put("search", searchBox.getString());
	      viewer.getHashtable().put("next", getResultsPage());
	      viewer.getVector().removeElementAt(this.viewer.getVector().size() - 1);
	      thread = new Thread(viewer);
	      thread.start();
	    }
	    else if (commandCode == 5)
	    {
	      // Command 5 is passed to the base class as command 10.
	      super.handleCommand(10);
	    } else {
	      super.handleCommand(commandCode);
	    }
  }

  public final void show()
  {
	  // Input is capped at 50 characters of free text.
	  searchBox = new TextBox(StringResources.getString("enter_text"), "", 50, TextField.ANY);
	  searchBox.addCommand(submitCommand);
	  searchBox.addCommand(backCommand);
	  searchBox.setCommandListener(this);
	    Object text = viewer.getHashtable().remove("noResults");
	    if (text != null) {
	      this.showAlert(StringResources.getString("no_search_items_found"), StringResources.getString("confirm"), searchBox);
	      return;
	    }
	    viewer.getDisplay().setCurrent(searchBox);
  }
}
