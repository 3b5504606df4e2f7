/*
 * Shows one record, or the about, help or license-details page, in a text viewer. run loads the
 * page on a background thread under runWithTimeout, choosing it from the shared hashtable's "next"
 * entry; show then builds the viewer and its commands. Moving to the next record or to a link goes
 * through openRecord. It pushes the current record onto a static history of up to 15 entries
 * before the viewer thread loads the new one, and the back command pops that history before
 * leaving the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import mobi.calrero.ScreenRouter;

/**
 * Shows a single record and keeps a history of the visited records
 * 
 */
public final class RecordScreen extends BaseScreen implements Runnable {

    private TextViewer recordForm = null;
    private String pageTitle;
    /**
     * The iteration value saved by the latest pushHistory, used when the current value cannot be
     * decremented.
     */
    private static String lastIteration;
    /**
     * Markup of the record being shown; once it is set, run returns without loading again.
     */
    private String data;
    private String recordId;

    private String requestedPage = "";

    private Integer nextRecordId;
    private MarkupInfo recordModel;

    /**
     * Static, so the history outlives a screen instance; home and main menu drop it, and so does
     * back when the history is empty.
     */
    static Vector recordHistory;
    /**
     * The last subject and category seen, reused by a request that carries no record id.
     */
    private static String lastSubjectId;
    private static String lastCategoryId;

    public RecordScreen(String pageName, boolean retryOnError) {
        super();

        this.pageName = pageName;
        this.retryOnError = retryOnError;

    }

    public final void run() {
        String url, page;

        // After an error the load is not tried again.
        if (errorShown) {
            return;
        }

        page = "record.mobi";

        if ("about.mobi".equals(viewer.getHashtable().get("next"))) {

            page = "about.mobi";

        }
        else if ("help.mobi".equals(viewer.getHashtable().get("next"))) {
            page = "help.mobi";
        }
        else if ("titlesDrmFormatted.mobi".equals(viewer.getHashtable()
                .get("next"))) {

            page = "titlesDrmFormatted.mobi";
            try {
                loadLicenses();
            }
            catch (Exception e1) {
                showError(e1);
                return;
            }
            // A refused activation has shown its error already; the page is not loaded.
            if (errorShown) {
                return;
            }
            viewer.getHashtable().put("drms", readDrms());

        }
        requestedPage = page;

        if (data != null) {
            // load complete, display resources
            return;
        }

        /* load page */

        Object value;
        // A "backToRecord" entry means the previous record is restored from history instead of
        // loaded; removing the entry makes it act only once.
        if ((value = this.viewer.getHashtable().remove("backToRecord")) != null) {
            this.restoreHistory();
            return;
        }

        // Data already in the hashtable is used as it is, and the next record id, the record id
        // and the markup model are read from the same hashtable.
        if (viewer.getHashtable().get("data") != null) {
            data = (String) viewer.getHashtable().get("data");

            if ((value = viewer.getHashtable().remove("nextRecordId")) != null) {
                nextRecordId = Integer.valueOf(value.toString());
            }

            this.recordId = (String) viewer.getHashtable().remove("recordId");

            this.recordModel = new MarkupInfo(viewer.getHashtable());
        }
        else {

            viewer.getHashtable().remove("title");

            if (viewer.getHashtable().get("subjectId") != null) {
                lastSubjectId = (String) viewer.getHashtable().get("subjectId");
            }
            if (viewer.getHashtable().get("categoryId") != null) {
                lastCategoryId = (String) viewer.getHashtable().get(
                        "categoryId");
            }

            // A request without a record id falls back to the last subject and category, but only
            // when both are known.
            if (viewer.getHashtable().get("recordId") == null) {
                if (lastCategoryId != null && lastSubjectId != null) {
                    viewer.getHashtable().put("categoryId", lastCategoryId);
                    viewer.getHashtable().put("subjectId", lastSubjectId);
                }
            }
            viewer.getHashtable().remove("subjectsMain");
            viewer.getHashtable().remove("subject");

            url = ScreenRouter.buildFormUrl(page, viewer);

            ResponseParser parser;

            parser = new ResponseParser();
            try {
                parser.readTitles(url, null);
            }
            catch (Exception e) {
                showError(e);
                viewer.getHashtable().remove("recordId");
                return;
            }

            // The parser's results replace the whole shared hashtable, so nextRecordId and
            // recordId are then read from the response.
            viewer.setHashtable(parser.getResults());

            if ((value = viewer.getHashtable().remove("nextRecordId")) != null) {
                nextRecordId = Integer.valueOf(value.toString());
            }
            this.recordId = (String) viewer.getHashtable().remove("recordId");

            recordModel = new MarkupInfo(viewer.getHashtable());

        }
    }

    /**
     * Only one command runs at a time, and busy is cleared in finally on every exit. Commands are
     * told apart by priority: 1 next, 5 back, 10 home, 12 main menu, 14 bookmark and 15 follow a
     * link.
     */
    public final void handleCommand(int command) {

        try {
            if (busy) {
                return;
            }
            busy = true;

            if (command == 1) {
                // With no next record, the viewer is marked done and redrawn instead of loading
                // anything.
                if (nextRecordId == null) {
                    // cannot get next record
                    recordForm.done = true;
                    recordForm.refresh();
                }
                else {
                    openRecord(nextRecordId);
                }
            }
            else if (command == 5) {
                // Back first clears the page stacks. It then shows the previous record when the
                // history has one, and leaves the screen only when the history is empty.
                backStack.removeAllElements();
                forwardStack.removeAllElements();

                if (recordHistory != null && recordHistory.size() > 0) {
                    restoreHistory();
                    this.show();
                    return;
                }
                recordHistory = null;
                super.handleCommand(command);

            }
            else if (command == 10) {
                recordHistory = null;

                super.handleCommand(command);
            }
            else if (command == 12) {
                recordHistory = null;
                viewer.getHashtable().put("next", "menu.mobi");

                Thread t = new Thread(viewer);
                t.start();

            }
            else if (command == 14) {
                // The record is pushed before the bookmark page opens, and its title and id are
                // passed in the hashtable.
                pushHistory();
                viewer.getHashtable().put("title", pageTitle);
                viewer.getHashtable().put("recordId", recordId);
                viewer.getHashtable().put("next", "bookmark.mobi");
                Thread t = new Thread(viewer);
                t.start();

            }
            else if (command == 15) {
                Integer[] links;
                int cursor;

                // The link comes from the markup model's array at the cursor position; a selected
                // link without a target does nothing.
                links = recordModel.getLinkUps();
                cursor = recordForm.getCursor();

                if (recordForm.isLinkSelected() && links[cursor] == null) {

                    return;
                }

                openRecord(links[cursor]);
            }
        }
        finally {
            busy = false;
        }
    }

    /**
     * Copies the newest history entry into the fields, then removes that entry from the history.
     */
    private void restoreHistory() {
        HistoryEntry entry;
        entry = (HistoryEntry) recordHistory.lastElement();
        data = entry.data;
        recordModel = entry.recordModel;
        pageTitle = entry.pageTitle;
        nextRecordId = entry.nextRecordId;
        recordId = entry.recordId;

        String iterationValue = (String) this.viewer.getHashtable().get(
                "iteration");

        // Puts the previous iteration back, so the parser starts from it.
        iterationValue = decrementIteration(iterationValue);

        this.viewer.getHashtable().put("iteration", iterationValue);
        // update iteration in the form hashtable .the parser will use this as
        // the initial value of this field.

        recordHistory.removeElement(entry);
    }

    /**
     * "4" gives "3". A value that is not a number, including null, gives the last saved iteration,
     * or "" when none was saved.
     */
    private static String decrementIteration(final String iterationValue) {

        try {
            return Integer.toString((Integer.parseInt(iterationValue)) - 1);
        }
        catch (NumberFormatException nfe) {

            if (lastIteration != null) {
                return lastIteration;
            }
        }
        return "";

    }

    public final void show() {
        // A timeout is reported with code 1, and the loading thread is not stopped.
        if (!runWithTimeout(this)) {
            this.showError(new ServerTimeoutException(1));
        }

        // After an error the screen falls back as if back were pressed; busy is cleared first so
        // that handleCommand does not ignore the call.
        if (errorShown) {
            busy = false;
            errorShown = false;
            handleCommand(5);
            return;
        }

        if (data == null) {
            data = (String) viewer.getHashtable().get("data");
        }
        if (this.pageTitle == null) {
            this.pageTitle = (String) viewer.getHashtable().get("pageTitle");
        }
        // The three fixed pages use localized titles instead of the title from the data.
        if (this.requestedPage.equals("about.mobi")) {
            this.pageTitle = StringResources.getString("about");
        }
        else if (this.requestedPage.equals("help.mobi")) {
            this.pageTitle = StringResources.getString("help");
        }
        else if (this.requestedPage.equals("titlesDrmFormatted.mobi")) {
            this.pageTitle = StringResources.getString("license_details");
        }

        try {
            recordForm = new TextViewer(data, recordModel, this,
                    pageTitle);
        }
        catch (Throwable e) {
            e.printStackTrace();
            // A record that cannot be laid out is a bad response: the error is shown, its data
            // dropped, and the screen goes back, as after a failed load.
            showError(new BadResponseException(e.toString(), 1));
            viewer.getHashtable().remove("data");
            busy = false;
            errorShown = false;
            handleCommand(5);
            return;
        }

        // Fixed pages get only the main-menu command. Records get back, plus next when a next
        // record id is known.
        if (requestedPage.equals("about.mobi") || requestedPage.equals("help.mobi")
                || requestedPage.equals("titlesDrmFormatted.mobi")) {

            recordForm.addCommand(this.mainMenuCommand);

        }else{

            Command nextCommand = new Command(StringResources.getString("next"), Command.OK, 1);
            if (nextRecordId != null) {
                recordForm.addCommand(nextCommand);
            }

            recordForm.addCommand(backCommand);
        }
        recordForm.setCommandListener(this);
        this.viewer.getDisplay().setCurrent(recordForm);
        // The data is removed from the hashtable once shown, so that a later run loads fresh data
        // instead of reusing it.
        viewer.getHashtable().remove("data");

    }

    /**
     * Keeps at most 15 entries: a 16th push drops the oldest.
     */
    private void pushHistory() {
        if (recordHistory == null) {
            recordHistory = new Vector();
        }
        recordHistory.addElement(new HistoryEntry(data, recordModel, pageTitle,
                nextRecordId, recordId));

        if (recordHistory.size() > 15) {
            recordHistory.removeElementAt(0);
        }

        Object iterationValue = this.viewer.getHashtable().get(
                "iteration");
        if (iterationValue != null) {
            lastIteration = iterationValue.toString();
        }
    }

    public final void openRecord(final Integer recordId) {
        viewer.getHashtable().remove("title");
        viewer.getHashtable().put("recordId", recordId.toString());
        viewer.getHashtable().put("next", "record.mobi");
        // History is pushed before the viewer thread starts, so back can return to the record
        // shown now.
        pushHistory();
        Thread t = new Thread(viewer);
        t.start();

    }

    public final String getTargetPage() {
        return "record.mobi";
    }

}
