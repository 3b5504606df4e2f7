package mobi.calrero;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ItemListCanvas;
import unnamed.MenuScreen;
import unnamed.TitleInfo;
import unnamed.TitlesScreen;

/**
 * MIDlet that owns the navigation state. `forms` is a stack of form names to go back to, `params`
 * holds the request parameters, and run() opens the form named by the "next" key on whatever
 * thread starts it.
 */
public class MobiViewer extends MIDlet implements Runnable {
	
    public Display getDisplay() {
		return display;
	}

	public Hashtable getHashtable() {
		return params;
	}

	public void setHashtable(Hashtable params) {
		this.params = params;
	}

	/**
     * The application's display object
     */
    private Display display;

    /**
     * The application's parameter hashtable
     */
    private Hashtable params;

    /**
     * The flag used to indicate when the application is interrupted.
     */
    public boolean appInterrupted = false;

    /**
     * The form saved when the application is interrupted.
     */
    private Displayable interruptedForm;
    
    /**
     * The currently selected title.
     */
    public TitleInfo title;

	public TitleInfo getTitle() {
		return title;
	}

	public void setTitle(TitleInfo title) {
		this.title = title;
	}

	public Vector forms;
	
	private boolean jumpedFlag = false;


	/**
     * Show the loading screen, then display the form named in the parameter
     * hashtable.
     */
    public void run() {
    	// The loading canvas is set before doNextForm, so it stays on screen until the next screen
    	// calls show().
    	startLoadingScreen();

    	// Have the specified form displayed.
    	doNextForm();
    	System.gc();
    	Runtime.getRuntime().gc();
    }
    
    public void back() {
    	String backForm = null;
    	// A page index of 0 or less means the screen has no earlier page, so the last form name is
    	// popped from the stack. lastElement throws NoSuchElementException when the stack is
    	// empty.
    	if (ScreenRouter.currentScreen.getPageIndex() <= 0) {
	        backForm = (String) forms.lastElement();
	        forms.removeElement(backForm);
    	} else {
    		ScreenRouter.currentScreen.onPreviousPage();
    		backForm = ScreenRouter.currentScreen.getTargetPage();
    	}
        // The record form goes through run(), which opens the form held in params "next".
        if (backForm.equals("record.mobi")) {
            params.put("next", backForm);
            Thread thread = new Thread(this);
            thread.start();
        } else {
            ScreenRouter.open(backForm, true, this);
        }
    }

    /**
     * If an error has occurred, go back to the previous form, unless the 
     * intended form is the record form.
     */
    public void goBackIfError() {
    	// Clearing the page name makes the next doNextForm push "menu.mobi" in place of the failed
    	// form.
    	if (!"record.mobi".equals(params.get("next"))) {
    		String backForm = (String) forms.lastElement();
        	ScreenRouter.currentScreen.setPageName(null);
        	ScreenRouter.open(backForm, true, this);
    	}
    }

    /**
     * Clear the back form vector
     */
	public void clearBackForms() {
		if (forms != null) {
			forms.removeAllElements();
		}
	}

	/**
     * Navigate to a mobi session based on the value in the parameter hashtable.
     */
    public void doNextForm() {
    	String nextForm = null;
        if((nextForm = (String)params.get("next")) != null) {
            String currentForm = ScreenRouter.currentScreen.getPageName();
	        // The current form is pushed unless setJumpedFlag was called or a record is replaced
	        // by a record. A null current form counts as "menu.mobi", and a name already on the
	        // stack is not pushed again.
	        if(!jumpedFlag && !("record.mobi".equals(nextForm) && "record.mobi".equals(currentForm))) {
	        	if (currentForm == null) {
	        		currentForm = "menu.mobi";
	        	}
	            if(forms.indexOf(currentForm) == -1) { // Don't push back a form if it is already on the stack
	                forms.addElement(currentForm);
	            }
	        }
            // The jump flag covers only one navigation.
            jumpedFlag = false;

            // This is set before opening so that the next doNextForm pushes this form as the way
            // back.
            ScreenRouter.currentScreen.setPageName(nextForm);
            ScreenRouter.open(nextForm, false, this);
        } else {
            System.err.println("cannot find nextForm " + nextForm + " action in hashtable");
        }
    }
    
    /**
     * Stop the application
     */
    public void exitApp() {
        try {
            notifyDestroyed();
            destroyApp(true);
        } catch (MIDletStateChangeException ex) {
        }
    }
    
    /**
     * Destroy the application.
     *
     * @param unconditional a flag indicating whether the application should 
     * force cleanup of resources as quickly as possible
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
    
    /**
     * Get the form vector.
     */
	public Vector getVector() {
		return forms;
	}
	    
    /**
     * Launches the next MobileViewer form.
     *
     * @param formName the next form to display.
     */
    public void nextForm(String formName) {
        ScreenRouter.open(formName, true, this);
    }
    
    /**
     * Called when this application is interrupted. This causes the screen 
     * being displayed to be saved so that it can be returned to when this
     * application is resumed.
     */
    protected void pauseApp() {
    	// A non-null interruptedForm is how startApp tells a resume from the first start.
    	interruptedForm = display.getCurrent();
    	appInterrupted = true;
    }

    public void setJumpedFlag() {
		jumpedFlag = true;
	}

    /**
     * Show the main menu.
     */
	public void showApp() {
		ScreenRouter.currentScreen = new MenuScreen();
    	ScreenRouter.currentScreen.setViewer(this);
    	ScreenRouter.currentScreen.show();
	}

    /**
     * Called when this application is started or resumed. On the first start
     * the resources are loaded and the main menu is shown. When resumed, the
     * screen saved on interruption is displayed again.
     */
    protected void startApp() {
    	// On first start the library, params, back stack and display must all exist before
    	// showApp, which shows the menu through the display.
    	if (interruptedForm == null) {
    		ScreenRouter.initLibrary();
	        getAppProperty("MIDlet-Name");
	        params = new Hashtable();
	        forms = new Vector();
	        display = Display.getDisplay(this);
	        showApp();
    	} else {
    		display.setCurrent(interruptedForm);
    		// This is cleared so that a later start without a pause is not taken as a resume.
    		interruptedForm = null;
    		appInterrupted = false;
    	}
    }
    
    public void startLoadingScreen() {
        ItemListCanvas loading = new ItemListCanvas(null, null);
        loading.markDone();
        display.setCurrent(loading);
    }
    
    public void titles() {
    	// The page is reset so the titles list always opens at its first page.
    	TitlesScreen.resetPage();
        ScreenRouter.open("titles.mobi", true, this);
    }
    
    public void titlesHome() {
    	ScreenRouter.open("mainPage1.mobi", true, this);
    }

}
