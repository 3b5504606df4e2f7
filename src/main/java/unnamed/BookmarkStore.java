/*
 * Keeps bookmarks in the record store named "bookmarks", one serialized Bookmark per record, and
 * reads them all back as a Vector of Bookmark objects.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

public final class BookmarkStore extends RecordStoreBase {

	public BookmarkStore() throws RecordStoreException {
	}

	public final void addBookmark(String title, String url, String note) throws RecordStoreException {
		// getNextRecordID returns the id that the following addRecord will assign, so the id
		// written into the record equals the record's own id.
		Bookmark bookmark = new Bookmark(title, url, note, recordStore.getNextRecordID());
		byte[] data = bookmark.serialize();
		recordStore.addRecord(data, 0, data.length);
	}
	
	final String getStoreName() {
		return "bookmarks";
	}
	
	public final Vector getBookmarks() throws RecordStoreException {
		Vector bookmarks = new Vector();
		RecordEnumeration enumerator = enumerateRecords();
		while (enumerator.hasNextElement()) {
			Bookmark bookmark = new Bookmark(enumerator.nextRecord());
			bookmarks.addElement(bookmark);
		}
		// Destroying the enumeration releases its resources.
		enumerator.destroy();
		
		return bookmarks;
	}
}
