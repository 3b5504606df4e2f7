/*
 * Keeps DRM ids as records in the "drmStore" record store and returns them joined into one string.
 * store appends a record tagged with the id the store will assign next, and getIdList reads every
 * record through enumerateRecords.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

public final class DrmStore extends RecordStoreBase {
	
	public DrmStore() throws RecordStoreException {
	}

    public final void store(String id) throws RecordStoreException {
    	DrmRecord rec = new DrmRecord(id, recordStore.getNextRecordID());
    	byte[] data = rec.toBytes();
    	recordStore.addRecord(data, 0, data.length);
    }
	
	public final String getIdList() {
		Vector c;
		RecordEnumeration re;
		DrmRecord rec;
		
		try {
			c = new Vector();
			re = enumerateRecords();
			while (re.hasNextElement()) {
				rec = new DrmRecord(re.nextRecord());
				c.addElement(rec);
			}
		}
		catch (RecordStoreException rse) {
			// Any store failure gives an empty string rather than a partial list.
			return "";
		}
	
		Vector collection = c;
	        
	    StringBuffer b = new StringBuffer();
	    for (int i=0; i < collection.size(); i++) {
	    	b.append(((DrmRecord)collection.elementAt(i)).getName());
	        // Example: records a, b and c give "a,b,c", with no comma at the end.
	        if (i+1 < collection.size()) { /* separator between ids */
	        	b.append(',');
	        }
	    }
	    
	    return b.toString();
	}

	final String getStoreName() {
		return "drmStore";
	}
}
