/*
 * On construction, opens the record store whose name the subclass supplies, creating it if absent.
 * Offers deletion by record id and enumeration of every record.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class RecordStoreBase {

	RecordStore recordStore;
	
	protected RecordStoreBase() throws RecordStoreException {
		// getStoreName runs before the subclass constructor body, so it must not depend on
		// subclass fields.
		recordStore = RecordStore.openRecordStore(getStoreName(), true);
	}
	
	abstract String getStoreName();

	public final void closeStore() {
		try {
			if (recordStore != null)
				recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			// do nothing
		}
	}

	public final void deleteRecord(CountProvider record) throws RecordStoreException {
		recordStore.deleteRecord(record.getCount());
	}

	final RecordEnumeration enumerateRecords() throws RecordStoreException {
		// With no filter or comparator, every record is returned in an unspecified order.
		return recordStore.enumerateRecords(null, null, false);
	}
}
