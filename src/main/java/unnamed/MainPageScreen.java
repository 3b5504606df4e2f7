/*
 * Main-page variant of CategoryListForm. Its paging flag, fixed items and item IDs live in static
 * fields, so they outlive any one instance and are shared by every instance. The target, request
 * and next forms are all "mainPage3.mobi". The page index is -1, and the next/previous page
 * callbacks do nothing.
 */
package unnamed;

import java.util.Vector;

public final class MainPageScreen extends CategoryListForm
{
	private static boolean hasNext;
	private static Vector fixedItems = null;
	private static Vector itemIds = null;
  final void setHasNext(boolean hasNext)
  {
	  MainPageScreen.hasNext = hasNext;
  }

  final boolean hasMore()
  {
    return hasNext;
  }

  final Vector getFixedItems()
  {
    return fixedItems;
  }

  final void setFixedItems(Vector fixedItems)
  {
	  MainPageScreen.fixedItems = fixedItems;
  }

  final Vector getItemIds()
  {
    return itemIds;
  }

  final void setItemIds(Vector itemIds)
  {
	  MainPageScreen.itemIds = itemIds;
  }

  final int getMainPage()
  {
    return 3;
  }

  public final String getTargetPage()
  {
    return "mainPage3.mobi";
  }

  final String getRequestForm()
  {
    return "mainPage3.mobi";
  }

  public final int getPageIndex()
  {
    return -1;
  }

  public MainPageScreen(String pageName, boolean retry)
  {
    super(pageName, retry);
  }

  public final void onNextPage()
  {
  }

  public final void onPreviousPage()
  {
  }

  final String getNextForm()
  {
    return "mainPage3.mobi";
  }
}
