/*
 * Remembers which "auto_drm" string resource value has already been stored in a record store.
 * checkAutoDrm reads the resource and returns true only when it exists and no stored record equals
 * it. After storeDrmId(getDrmId()), a later check on the same value returns false.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

public final class LicenseStore extends RecordStoreBase
{
	private String drmId;

  public LicenseStore() throws RecordStoreException
  {
  }

  public final String getDrmId()
  {
    return this.drmId;
  }

  public final boolean checkAutoDrm()
  {
    this.drmId = unnamed.StringResources.findString("auto_drm");
    byte[] records;
    if (this.drmId == null) {
      return false;
    }
    try {
      java.lang.String idToMatch = this.drmId;
      java.lang.String recordValue = "";
      RecordEnumeration record = enumerateRecords(); 
      boolean skipThis = false;
      while (record.hasNextElement()) {
        records = record.nextRecord();
        recordValue = new java.lang.String(records);
        // Each record is decoded with the default encoding and compared as a whole string, so a
        // match needs the exact text.
        if (recordValue.equals(idToMatch)) {
          skipThis = true;
          break;
        }
      }
      return !skipThis;
    } catch (RecordStoreException e) {
      return false;
    }
  }

  public final void storeDrmId(java.lang.String drmId) throws RecordStoreException
  {
    byte[] data = drmId.getBytes();
    this.recordStore.addRecord(data, 0, data.length);
  }

  final java.lang.String getStoreName()
  {
    return "auto_drm";
  }
}
