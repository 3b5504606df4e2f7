package unnamed;

import java.util.Vector;

/**
 * All state is static, so it is shared by every instance and kept between visits.
 */
public final class MainPageScreen extends CategoryListForm
{
	private static boolean flag;
	private static Vector list = null;
	private static Vector secondList = null;
  final void setHasNext(boolean hasNext)
  {
	  flag = hasNext;
  }

  final boolean hasMore()
  {
    return flag;
  }

  final Vector getFixedItems()
  {
    return list;
  }

  final void setFixedItems(Vector fixedItems)
  {
	  list = fixedItems;
  }

  final Vector getItemIds()
  {
    return secondList;
  }

  final void setItemIds(Vector itemIds)
  {
	  secondList = itemIds;
  }

  final int getMainPage()
  {
    // Main page 3: the request, next and target forms are all mainPage3.mobi.
    return 3;
  }

  public final java.lang.String getTargetPage()
  {
    return "mainPage3.mobi";
  }

  final java.lang.String getRequestForm()
  {
    return "mainPage3.mobi";
  }

  public final int getPageIndex()
  {
    // -1 means this screen has no page index. The paging handlers do nothing.
    return -1;
  }

  public MainPageScreen(java.lang.String pageName, boolean isPrimary)
  {
    super(pageName, isPrimary);
  }

  public final void onNextPage()
  {
  }

  public final void onPreviousPage()
  {
  }

  final java.lang.String getNextForm()
  {
    return "mainPage3.mobi";
  }
}
