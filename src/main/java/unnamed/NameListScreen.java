/*
 * Screen that fetches "names.mobi" and shows the names, or sub-category names, as a paged list.
 * show runs run under runWithTimeout. run parses the response into static lists and passes the
 * remaining fields to the viewer's shared table. show then either starts the viewer thread for
 * record data, goes back on an empty list, or displays nine items per page. selectItem puts the
 * chosen ID and context IDs into the shared table and starts the viewer thread.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import mobi.calrero.ScreenRouter;

public final class NameListScreen extends BaseScreen
  implements Runnable
{
	private static Vector names;

	/**
	 * Zero-based page number, shared through the static field. Each page covers nine entries of
	 * names and ids.
	 */
	private static int page = 0;

	private static Vector ids = null;

	private static String subjectId;

	private static String categoryId;

	private static String subCategoryId;

	private static boolean showingSubCategories = false;

  /**
   * Set by run when the response carries "data"; in that case show skips the list.
   */
  private boolean hasData = false;

  public NameListScreen(String pageName, boolean retry) {
    this.pageName = pageName;
    this.retryOnError = retry;
  }

  public final int getPageIndex()
  {
    return page;
  }

  public final void run()
  {
    // Only a first visit fetches. A retry reuses the static lists from the last fetch.
    if (!this.retryOnError) {
      page = 0;
      String targetUrl = ScreenRouter.buildFormUrl("names.mobi", this.viewer);
      ResponseParser parser = new ResponseParser();
      String[] namesList = new String[4];
      namesList[0] = "subs";
      namesList[1] = "ids";
      namesList[2] = "names";
      namesList[3] = "footnote";
      Hashtable results;
      try {
        results = parser.readFields(targetUrl, namesList);
      } catch (Exception e) {
        showError(e);
        return;
      }
      // "names" takes precedence over "subs" when both are present; with neither, no list is kept.
      if (results.containsKey("names"))
        names = (Vector)results.remove("names");
      else if (results.containsKey("subs"))
        names = (Vector)results.remove("subs");
      else
        names = null;
      // The "ids" list is indexed in the same order as the names list, by absolute position.
      ids = (Vector)results.remove("ids");
      if ((results != null) && (results.size() != 0)) {
        this.viewer.setHashtable(results);
      }
      // Read after setHashtable, so it comes from the response when the response had fields, and
      // otherwise from the table already present.
      String nextForm = (String)this.viewer.getHashtable().get("next");
      if (results.get("categoryId") != null)
        categoryId = results.get("categoryId").toString();
      else
        categoryId = null;
      if (results.get("subCategoryId") != null)
        subCategoryId = results.get("subCategoryId").toString();
      else
        subCategoryId = null;
      if (results.get("subjectId") != null)
        subjectId = results.get("subjectId").toString();
      else
        subjectId = null;
      if (this.viewer.getHashtable().get("data") != null)
      {
        this.hasData = true;
        // Record data sends the viewer on to "record.mobi" instead of building a list.
        this.viewer.getHashtable().put("next", "record.mobi");
        return;
      }if (nextForm == null) {
        return;
      }
      // A response that points back to "names.mobi" means this list holds sub-categories.
      // selectItem then stores the choice as "subCategoryId" rather than "nameId".
      if (nextForm.equals("names.mobi"))
        showingSubCategories = true;
      else
        showingSubCategories = false;
    }
  }

  public final void handleCommand(int commandCode)
  {
	  // busy blocks further commands. Of the paths shown here, only an out-of-range selection
	  // clears it.
	  if (busy) return;
	  busy = true;

	    if (commandCode == 0)
	    {
	      this.selectItem(this.menuList.getSelectedIndex());
	    }
	    else super.handleCommand(commandCode);
  }

  public final void selectItem(int index)
  {
    Thread thread;
    String target;
    // the tenth entry of a full page opens the next page
    if ((menuList.getItemCount() == 10) && (index == 9)) {
      page += 1;
      this.viewer.nextForm("names.mobi");

      return;
    }if (index >= this.menuList.getItemCount()) {
      this.busy = false;
      this.menuList.reset();
      return;
    }
    // Nine real entries per page: on page 2, index 3 maps to ID 21.
    int absoluteIndex = index + page * 9;
    if (showingSubCategories)
      target = "subCategoryId";
    else
      target = "nameId";
    this.viewer.getHashtable().put(target, ids.elementAt(absoluteIndex));
    if (subjectId != null)
      this.viewer.getHashtable().put("subjectId", subjectId);
    if (categoryId != null)
      this.viewer.getHashtable().put("categoryId", categoryId);
    if (subCategoryId != null)
      this.viewer.getHashtable().put("subCategoryId", subCategoryId);
    // Drops these paging and breadcrumb keys from the shared table before the viewer thread runs
    // with it.
    this.viewer.getHashtable().remove("iteration");
    this.viewer.getHashtable().remove("listSize");
    this.viewer.getHashtable().remove("recordsLeft");
    this.viewer.getHashtable().remove("breadCrumb");
    thread = new Thread(this.viewer);
    thread.start();
  }

  public final String getTargetPage()
  {
    return "names.mobi";
  }

  public final void show()
  {
    // A timeout is reported as ServerTimeoutException with code 15. errorShown then stops the rest
    // of show.
    if (!runWithTimeout(this))
      this.showError(new ServerTimeoutException(15));
    if (errorShown) return;
    if (this.hasData)
    {
      Thread thread = new Thread(this.viewer);
      thread.start();
      return;
    }
    // With nothing to list, the screen steps back instead of showing an empty menu.
    if ((names == null) || (names.size() == 0)) {
      this.viewer.back();
      return;
    }
    String[] list = paginate(names, page);
    this.menuList = new ItemListCanvas(list, this);
    menuList.addCommand(submitCommand);
    menuList.addCommand(backCommand);
    menuList.setCommandListener(this);
    this.viewer.getDisplay().setCurrent(menuList);
  }

  public final void onPreviousPage()
  {
	  page -= 1;
  }

  public final void onNextPage()
  {
	  page += 1;
  }
}
