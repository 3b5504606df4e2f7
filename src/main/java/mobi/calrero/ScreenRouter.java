/*
 * Holds the navigation state shared by the viewer: the screen on show, the request timeout, and
 * two images loaded once when the class initializes. open turns a form name into a new screen
 * object, stores it in currentScreen, gives it the MobiViewer and shows it. buildFormUrl adds
 * request parameters to the viewer's hashtable and passes it to buildUrl, which joins the
 * configured base URL, the branch and the parameters into a query string. MobiViewer.startApp
 * calls initLibrary before the first screen is shown.
 */
package mobi.calrero;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.AddBookmarkScreen;
import unnamed.BaseScreen;
import unnamed.CategoriesScreen;
import unnamed.CustomCategoryForm;
import unnamed.MainPage;
import unnamed.MainPage2;
import unnamed.MainPageScreen;
import unnamed.MenuScreen;
import unnamed.NameListScreen;
import unnamed.Preferences;
import unnamed.RecordScreen;
import unnamed.SearchDataForm;
import unnamed.SearchDataScreen;
import unnamed.SearchTitlesScreen;
import unnamed.StringResources;
import unnamed.SubjectsForm;
import unnamed.TitleSearchScreen;
import unnamed.TitlesScreen;

public final class ScreenRouter {

	/**
	 * The default of 90 is kept unless the "time_out" resource parses as an integer in the static
	 * block.
	 */
	public static int timeoutSeconds = 90;
    /**
     * Stays null when loading "background.png" throws IOException.
     */
    public static Image backgroundImage;
    /**
     * Stays null when loading "mobiViewer.png" throws IOException.
     */
    public static Image logoImage;
    public static boolean initialized = false;
    /**
     * Set when a security error is shown; the next key then exits the application.
     */
    public static boolean exitOnError = false;

    /**
     * Set by open and by MobiViewer.showApp; MobiViewer reads its page name and page index to
     * decide where back and next navigation go.
     */
    public static BaseScreen currentScreen;
    
    public static String getVersion()
    {
    	return "MobiViewer version 1.1 Beta Build #3";
    }
    
    /**
     * Load the configured timeout and the images.
     */
    static {
        // Each load has its own try, so a bad "time_out" or a failed image leaves the others loaded.
        try {
            timeoutSeconds = Integer.parseInt(StringResources.getString("time_out"));
        } catch (NumberFormatException nfe) {
        }
        try {
            backgroundImage = loadImage("background.png");
        } catch (IOException ioe) {
        }
        try {
            logoImage = loadImage("mobiViewer.png");
        } catch (IOException ioe) {
        }
    }

	/**
	 * The name must match a known form exactly. Four names share RecordScreen. The back flag
	 * reaches only those constructors that take it, so TitlesScreen, MenuScreen and
	 * AddBookmarkScreen are built without it.
	 */
	static void open(String next, boolean back, MobiViewer mobiViewer) {
		if (next.equals("titles.mobi")) {
    		currentScreen = new TitlesScreen();
    	} else if (next.equals("mainPage1.mobi")) {
    		currentScreen = new MainPage(next, back);
    	} else if (next.equals("mainPage2.mobi")) {
    		currentScreen = new MainPage2(next, back);
    	} else if (next.equals("mainPage3.mobi")) {
    		currentScreen = new MainPageScreen(next, back);
    	} else if (next.equals("subjectsMain.mobi")) {
    		currentScreen = new SubjectsForm(next, back);
    	} else if (next.equals("categories.mobi")) {
    		currentScreen = new CategoriesScreen(next, back);
    	} else if (next.equals("names.mobi")) {
    		currentScreen = new NameListScreen(next, back);
    	} else if (next.equals("searchData.mobi")) {
    		currentScreen = new SearchDataScreen(next, back);
    	} else if (next.equals("searchTitles.mobi")) {
    		currentScreen = new SearchTitlesScreen(next, back);
    	} else if (next.equals("record.mobi") || next.equals("about.mobi") || next.equals("help.mobi") || next.equals("titlesDrmFormatted.mobi")) {
        	currentScreen = new RecordScreen(next, back);
    	} else if (next.equals("searchDataResults.mobi")) {
    		currentScreen = new SearchDataForm(next, back);
    	} else if (next.equals("searchTitlesResults.mobi")) {
    		currentScreen = new TitleSearchScreen(next, back);
    	} else if (next.equals("customCategory.mobi")) {
    		currentScreen = new CustomCategoryForm(next, back);
    	} else if (next.equals("menu.mobi")) {
    		currentScreen = new MenuScreen();
    	} else if (next.equals("bookmark.mobi")) { 
    		currentScreen = new AddBookmarkScreen(next);
    	} else if (next.equals("bookmarks.mobi")) { 
    		currentScreen = new Preferences(next, back);
    	} else {
    		// An unknown name returns before setViewer, so currentScreen still refers to the
    		// screen that was open before.
    		System.err.println("No branch found for " + next);
    		return;
    	}
    	// The viewer must be set before show, because show reads the viewer's display and
    	// hashtable, as AddBookmarkScreen and Preferences do.
    	currentScreen.setViewer(mobiViewer);
    	currentScreen.show();
	}

    /**
     * Only space, '#', '&' and ':' in values are escaped, and names are appended unchanged; key
     * order follows the Hashtable's enumeration. Example: base "u", branch "b" and params {q="a
     * b", next="x"} give "u/b?q=a%20b".
     */
    public static String buildUrl(String branch, Hashtable params) {
        StringBuffer buffer = new StringBuffer();
        String baseUrl = StringResources.getString("url");
        // The '?' is added even when no parameter follows it.
        buffer.append(baseUrl).append('/').append(branch).append('?');

        // Get the first key
        boolean firstTime = true;
        String name;
        Enumeration enumeration = params.keys();

        while (enumeration.hasMoreElements()) {
            name = (String) enumeration.nextElement();
            // "next" names the form to navigate to, not a request parameter, so it stays out of
            // the query.
            if (name.equals("next")) {
            	continue;
            }

            // Build URL
            if (!firstTime) {
                buffer.append('&');
            } else {
                firstTime = false;
            }

            // Each value must be a String, or the cast throws ClassCastException.
            StringBuffer value = new StringBuffer((String) params.get(name));
            StringBuffer adjusted = new StringBuffer();
            for (int i = 0; i < value.length(); i++) {
                if (value.charAt(i) == ' ') {
                    adjusted.append("%20");
                } else if (value.charAt(i) == '#') {
                    adjusted.append("%23");
                } else if (value.charAt(i) == '&') {
                    adjusted.append("%26");
                } else if (value.charAt(i) == ':') {
                    adjusted.append("%3a");
                } else {
                    adjusted.append(value.charAt(i));
                }
            }
            buffer.append(name).append('=').append(adjusted);            
        }
        return buffer.toString();
    }

    /**
     * Writes into the viewer's own hashtable, so "xml", "locale" and, with a title selected,
     * "titleId" and "version" stay there for later requests. Without a selected title, the locale
     * comes from the resources; with one, it comes from the title.
     */
    public static String buildFormUrl(String branch, MobiViewer mobiViewer) {
        Hashtable params = mobiViewer.getHashtable();
        params.put("xml", "true");
        if (mobiViewer.getTitle() == null) {
	        String locale = StringResources.getString("locale");
	        params.put("locale", locale);
        } else {
        	params.put("titleId", mobiViewer.getTitle().getTitleId());
        	params.put("locale", mobiViewer.getTitle().getLocale());
            params.put("version", "1");
        }
        return buildUrl(branch, params);
    }

    /**
     * Asks for garbage collection, then sleeps 100 ms; an interrupt only ends the sleep early.
     */
    public static void pauseBriefly() {
        System.gc();
        Runtime.getRuntime().gc();
        try {
            Thread.sleep(100);
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Load an image.
     */
    private static Image loadImage(String filename) throws IOException {
        // The leading "/" makes the name resolve from the root of the application's resources.
        return Image.createImage("/" + filename);
    }

	/**
	 * Loads the string resources, then pauses 50 ms; any exception from either step is swallowed.
	 */
	public static void initLibrary() {
		try {
			StringResources.ensureLoaded();
			Thread.sleep(50);
		} catch (Exception ex) {
		}
	}

}
