/*
 * Base for the viewer's screens: it holds the command set they share, routes a chosen command by
 * its priority through handleCommand, and wraps the server calls that activate a DRM key and load
 * the title lists. Loaded titles land in static vectors that every screen shares. Requests and
 * errors pass through the viewer's shared hashtable, and an "errorMessage" entry there both shows
 * the error and blocks further commands. Subclasses load their data in run under runWithTimeout,
 * then build their display in show.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import mobi.calrero.MobiViewer;
import mobi.calrero.ScreenRouter;

/**
 * Base for all screens
 *
 */
public abstract class BaseScreen implements CommandListener {

	/**
	 * Command labels, read once in the static initializer so that the constructor can build each
	 * command from them.
	 */
	private static String backLabel;
	private static String submitLabel;

	/** labels */
	private static String homeLabel;

	private static String mainMenuLabel;
	
	/**
	 * Title lists from the last load, shared by all screens; while titles is non-empty,
	 * loadLicenses and TitlesScreen.run skip the server.
	 */
	static Vector titles;
	static Vector invalidTitles;
	static Vector expiredTitles;
	/**
	 * Static display mode, which TitlesScreen sets to 1 when it builds a list of several titles.
	 */
	public static byte mode=0;
	public Vector backStack;
	public Vector forwardStack;
	/**
	 * Set by showError; subclasses check it after a load and stop building their display when it
	 * is set.
	 */
	boolean errorShown;
	public String pageName;
	ItemListCanvas menuList;

	Command submitCommand;
	Command backCommand;
	Command mainMenuCommand;
	Command homeCommand;
	Command extraCommand;

	public MobiViewer viewer;

	boolean retryOnError;

	/**
	 * Guards against handling a command while another is running; the base handleCommand clears it
	 * for a priority it does not route.
	 */
	boolean busy = false;

	private Command yesCommand;
	private Command noCommand;

	static {
		submitLabel = StringResources.getString("submit");
		backLabel = StringResources.getString("back");
		homeLabel = StringResources.getString("title_home");
		mainMenuLabel = StringResources.getString("main_menu");
		StringResources.getString("delete");
	}

	protected BaseScreen() {
		backStack = new Vector();
		forwardStack = new Vector();
		
		// Each command's priority is also its identifier in handleCommand: 0 is submit, 5 back, 12
		// main menu and 10 home.
		submitCommand = new Command(submitLabel, Command.OK, 0);
		backCommand = new Command(backLabel, Command.BACK, 5);
		mainMenuCommand = new Command(mainMenuLabel, Command.BACK, 12);
		homeCommand = new Command(homeLabel, Command.BACK, 10);
		
	}

	public final String getPageName() {
		return pageName;
	}

	public final void setViewer(MobiViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Every command is ignored while an error message sits in the shared hashtable. Otherwise only
	 * the command's priority is passed on, so two commands with the same priority act the same.
	 */
	public void commandAction(Command c, Displayable d) {
		if (viewer.getHashtable().get("errorMessage") != null) {
			return;
		}
		handleCommand(c.getPriority());
	}

	/**
	 * Yes and no are told apart by priorities 18 and 17, which the base handleCommand does not
	 * route; menuList must already exist.
	 */
	public final void addYesNoCommands() {
		yesCommand = new Command(StringResources.getString("yes"), Command.OK, 18);
		noCommand = new Command(StringResources.getString("no"), Command.EXIT, 17);
		menuList.addCommand(yesCommand);
		menuList.addCommand(noCommand);
		
		
	}

	/**
	 * When the store reports auto DRM, the stored key is activated first and its result is not
	 * checked. The title list is then loaded with the DRMs that are stored.
	 */
	final void loadLicenses() throws RecordStoreException {
		if (titles == null || titles.size() == 0) {
			/* don't connect if we already have titles */
			LicenseStore store;
			String key = null;

			store = new LicenseStore();
			if (store.checkAutoDrm()) {
				key = store.getDrmId();
				activateDrm(key);
			}

			loadTitles();
		}
	}

	/**
	 * Activates drm and stores this license,
	 * 
	 * @param key
	 */
	final boolean activateDrm(final String key) {
		Vector drms = null;
		String response;

		/* request activation */
		viewer.getHashtable().put("drmKey", key);

		String platform = null;
		
		// The platform is sent as "NA" when the device does not report one.
		platform = System.getProperty("microedition.platform");
		if (System.getProperty("microedition.platform") == null) {
			platform = "NA";
		}
		viewer.getHashtable().put("platform", platform);
		viewer.getHashtable().put("contact", "NA");

		// The request parameters travel in the shared hashtable, so the puts above must come
		// before the URL is built.
		response = ScreenRouter.buildFormUrl("drmJ2me.mobi", viewer);

		{
			ResponseParser parser;

			parser = new ResponseParser();

			// A failed request shows its error and returns false before anything is stored, so the
			// key is saved only after the server has answered.
			try {
				drms = parser.readTitles(response, "drm");
			} catch (Exception e) {
				showError(e);
				return false;
			}

		}

		/* store drm key */
		LicenseStore store = null;
		// A store failure returns false without showing an error; both the key store and the DRM
		// store are closed in finally, whether or not storing worked.
		try {
			store = new LicenseStore();
			store.storeDrmId(key);
		} catch (RecordStoreException r) {
			return false;
		} finally {
			if (store != null) {
				store.closeStore();
			}
		}

		/* store received drms */
		DrmStore drmStore = null;
		try {
			drmStore = new DrmStore();
			for (int i = 0; i < drms.size(); i++) {
				drmStore.store(((String) drms.elementAt(i)));
			}
		} catch (RecordStoreException r) {
			return false;
		} finally {
			if (drmStore != null) {
				drmStore.closeStore();
			}
		}
		return true;
	}

	/**
	 * Called when resource displays an error , shows a message for it
	 * 
	 * @param e
	 */
	public final void showError(Exception e) {
		// For a coded exception with code 20 the suffix is " (#20) "; it is appended to every
		// message below except the security one.
		String codeSuffix = "";
		if (e instanceof CodedException) {
			codeSuffix = " (#" + ((CodedException) e).code + ") ";
		}
		this.errorShown = true;
		String message;
		// The checks run in this order and the first match wins, so an exception that matches
		// several types gets the message of the earliest check.
		if (e instanceof IOException) {
			message = StringResources.getString("unable_to_connect");
			showErrorMessage(message + codeSuffix);
			return;
		}

		if (e instanceof ConnectionException) {
			showErrorMessage(StringResources.getString("unable_to_connect") + codeSuffix);
			return;
		}

		// XML failures, and the HTTP status failures below, also send a report that includes the
		// shared hashtable's contents.
		if (e instanceof XmlException) {
			showErrorMessage(StringResources.getString("unable_to_process") + codeSuffix);
			sendErrorReport("XML parser error -> "
					+ viewer.getHashtable().toString(), "");
			return;
		}

		if (e instanceof BadResponseException) {
			showErrorMessage(StringResources.getString("bad_response") + codeSuffix);
			return;
		}

		if (e instanceof HttpStatusException) {
			String s;
			switch (((HttpStatusException) e).statusCode) {
			case HttpConnection.HTTP_FORBIDDEN:
				s = StringResources.getString("http_forbidden");
				break;
			case HttpConnection.HTTP_INTERNAL_ERROR:
				s = StringResources.getString("unable_to_process");
				break;
			case HttpConnection.HTTP_NOT_FOUND:
				s = StringResources.getString("http_not_found");
				break;
			case HttpConnection.HTTP_BAD_REQUEST:
				s = StringResources.getString("http_bad_request");
				break;
			case HttpConnection.HTTP_GATEWAY_TIMEOUT:
				s = StringResources.getString("http_gateway_time_out");
				break;
			case HttpConnection.HTTP_UNAUTHORIZED:
				s = StringResources.getString("http_unauthorized");
				break;
			case HttpConnection.HTTP_UNAVAILABLE:
				s = StringResources.getString("http_unavilable");
				break;
			default:
				s = StringResources.getString("unable_to_connect");
			}
			// A 404 appears as the not-found text, then "(404)", then the code suffix.
			showErrorMessage(s + "(" + ((HttpStatusException) e).statusCode + ")" + codeSuffix);

			sendErrorReport(" Response code : "
					+ ((HttpStatusException) e).statusCode
					+ "Response Message : " + e.getMessage()
					+ viewer.getHashtable().toString() + codeSuffix, "");

			return;
		}
		if (e instanceof ProtocolException) {
			showErrorMessage(e.getMessage() + codeSuffix);
			return;
		}

		if (e instanceof ServerTimeoutException) {
			showErrorMessage(StringResources.getString("server_time_out") + codeSuffix);
			return;
		}

		// Security errors are flagged on ScreenRouter and shown without the code suffix.
		if (e instanceof SecurityException) {
			ScreenRouter.exitOnError = true;
			showErrorMessage(StringResources.getString("security_error"));
			return;
		}

		// Any exception not matched above gets the generic unknown-error text.
		showErrorMessage(StringResources.getString("unknown_error") + codeSuffix);
	}

	/**
	 * Runs the reporter on its own thread, so the screen does not wait for the report to be sent.
	 */
	private static void sendErrorReport(final String message,
			final String className) {
		Runnable r = new ErrorReporter(message, className);

		Thread t = new Thread(r);
		t.start();

	}

	/**
	 * The message stays in the shared hashtable, where commandAction sees it and ignores input
	 * until it is removed.
	 */
	private void showErrorMessage(String message) {
		viewer.getHashtable().put("errorMessage", message);

		viewer.goBackIfError();
	}

	/**
	 * Sends the stored DRM ids as the "drms" parameter. The response is split into valid, invalid
	 * and expired titles, and these replace all three static lists. The method returns true
	 * whenever it returns, and parser failures are left to the caller.
	 */
	final boolean loadTitles() {

		String response, drms;
		Hashtable titleList = null;

		drms = readDrms();
		viewer.getHashtable().put("drms", drms);

		response = ScreenRouter.buildFormUrl("titlesDrm.mobi", viewer);

		ResponseParser parser;

		parser = new ResponseParser();
		titleList = (Hashtable) parser.readMapped(response, new TitleHandler(),
				"title", new String[] { "invalid", "expired" });
		titles = (Vector) titleList.get("titles");
		invalidTitles = (Vector) titleList.get("invalid");
		expiredTitles = (Vector) titleList.get("expired");

		return true;
	}

	/**
	 * Works like loadTitles, but the request carries the given key instead of the stored DRM ids.
	 */
	final boolean loadTitlesByKey(String key) {

		String response;
		Hashtable titleList = null;

		viewer.getHashtable().put("key", key);

		response = ScreenRouter.buildFormUrl("titlesKey.mobi", viewer);

		ResponseParser parser;

		parser = new ResponseParser();
		titleList = (Hashtable) parser.readMapped(response, new TitleHandler(),
				"title", new String[] { "invalid", "expired" });
		titles = (Vector) titleList.get("titles");
		invalidTitles = (Vector) titleList.get("invalid");
		expiredTitles = (Vector) titleList.get("expired");

		return true;
	}

	/**
	 * @return ids of the stored drms
	 */
	public final String readDrms() {
		// On a store failure it routes to the error page by itself and returns null. A full store
		// gets a device-full message; any other store error gets a general record error.
		try {
			DrmStore store;

			store = new DrmStore();
			return store.getIdList();
		} catch (RecordStoreException r) {
			viewer.getHashtable().put(
					"errorMessage",
					(r instanceof RecordStoreFullException) ? StringResources
							.getString("device_is_full") : StringResources
							.getString("record_error"));

			viewer.clearBackForms();
			viewer.getHashtable().put("next", "error.mobi");
			Thread t;
			t = new Thread(viewer);
			t.start();

			return null;
		}
	}

	public final void removeMenuCommands() {
		menuList.removeCommand(submitCommand);
		if (extraCommand != null) {
			menuList.removeCommand(this.extraCommand);
		}
		menuList.removeCommand(mainMenuCommand);
	}

	public final void removeYesNoCommands() {
		menuList.removeCommand(yesCommand);
		menuList.removeCommand(noCommand);
	}

	/**
	 * @param type
	 *            priority of the selected command
	 */
	public void handleCommand(int type) {
		// Priorities 12, 5, 10 and 13 map to main menu, back, home and exit; any other priority
		// only clears busy and is left to subclasses.
		if (type == 12) {
			viewer.getHashtable().put("next", "menu.mobi");

			Thread t = new Thread(viewer);
			t.start();
			
			
		} else if (type == 5) {
			
			viewer.back();
	
		} else if (type == 10) {
			
			viewer.titlesHome();
		} else if (type == 13) {
			System.out.println("calling exitapp..........");
			viewer.exitApp();
		} else {
			busy = false;
		}
	}

	public abstract void show();

	/**
	 * -1 is the default for a screen without pages; TitlesScreen returns its page number.
	 */
	public int getPageIndex() {
		return -1;
	}

	/**
	 * @param t
	 *            0-based index of the selected item
	 */
	public void selectItem(int t) {
	}

	/**
	 * The hook runs before the viewer moves on, so a subclass can advance its page state before
	 * the next form is built.
	 */
	public final void goForward() {
		onNextPage();
		viewer.nextForm(this.getTargetPage());
	}

	public void onNextPage() {
	}

	public String getTargetPage() {
		return "";
	}

	/**
	 * Returns at most ten labels: up to nine items starting at page * 9, plus the "more" label
	 * when items remain after them. With 20 items, page 1 gives items 9 to 17 and "more", and page
	 * 2 gives items 18 and 19. With exactly 18 items, page 1 gets no "more".
	 */
	public static String[] paginate(Vector items, int page) {
		Vector paged;
		int start = page * 9;
		int index;

		paged = new Vector();

		for (index = start; index < items.size(); index++) {

			paged.addElement(items.elementAt(index));

			if (paged.size() == 9) {
				if (index + 1 < items.size()) {
					paged.addElement(StringResources.getString("more"));
				}

				break;
			}
		}
		String[] labels = new String[paged.size()];

		paged.copyInto(labels);
		return labels;
	}

	/**
	 * Runs the task on a new thread and checks it once per second. It returns false when the tick
	 * count reaches ScreenRouter.timeoutSeconds while the thread is still alive, and that thread
	 * keeps running. With a value of 3 this happens after about two seconds of sleep. A value
	 * below 1 is never reached, so the call then waits until the task ends.
	 */
	static boolean runWithTimeout(Runnable l) {
		Thread t = new Thread(l);

		t.start();

		int ticks = 0;
		while (t.isAlive()) {
			ticks++;
			/* one tick per second */
			if (ticks == ScreenRouter.timeoutSeconds) {
				return false;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException r) {
				/* ignore */
			}
		}

		return true;
	}

	final void showAlert(String message, String label, final Displayable next) {
		final Alert a = new Alert(label);
		a.setString(message);
		// The alert is a confirmation only when the label equals the localized "confirm" string;
		// any other label gives an error alert.
		if (label.equals(StringResources.getString("confirm"))) {
			a.setType(AlertType.CONFIRMATION);
		} else {
			a.setType(AlertType.ERROR);

		}
		a.setTimeout(Alert.FOREVER);
		// Set after the screen changes already asked for: MicroEmulator queues those, but would show
		// an alert at once, under them.
		viewer.getDisplay().callSerially(new Runnable() {
			public void run() {
				viewer.getDisplay().setCurrent(a, next);
			}
		});
	}

	public final void setPageName(String pageName) {
		this.pageName = pageName;

	}

	/**
	 * The locale always switches to the title's locale, but the viewer's title is replaced only
	 * when none is set or its id differs.
	 */
	final void showTitle(TitleInfo title) {
		StringResources.setLocale(title.getLocale());

		if (this.viewer.getTitle() == null
				|| this.viewer.getTitle().getTitleId() != title.getTitleId()) {
			this.viewer.setTitle(title);
		}
	}
	public void onPreviousPage() {	}
	
	/**
	 * Looks for a comma after the first one. "a,b,c" leaves "b,c" and gives true, while "a,b"
	 * leaves "b" and gives false. A string with no comma is searched whole from index 0, so it
	 * gives false.
	 */
	public static boolean hasSecondComma(String iteration) {
		String value=iteration.substring(iteration.indexOf(",") + 1);
		int c=0;
		if( value.indexOf(",")>=0){c++;}
		if (c==1){
			return true;
		} 
		return false;
	}

}
