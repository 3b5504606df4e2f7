/*
 * Holds a name and a count and converts them to and from bytes in the form "name,index", using the
 * platform default encoding. The byte constructor takes entries 0 and 1 of a StringList built from
 * that text. getCount reports the index.
 */
package unnamed;

public final class DrmRecord
  implements unnamed.CountProvider
{
	private java.lang.String name;

	private int index;

	public final java.lang.String getName()
	{
		return this.name;
	}

	public final int getCount()
	{
		return this.index;
	}

	public final byte[] toBytes()
	{
		java.lang.StringBuffer sb = new java.lang.StringBuffer(this.name);
		sb.append(',');
		sb.append(this.index);
		java.lang.String s = sb.toString();
		return s.getBytes();
	}

	public DrmRecord(byte[] record)
	{
		java.lang.String s = new java.lang.String(record);
		unnamed.StringList splitRecord = new unnamed.StringList(s);
		name = splitRecord.getAt(0);
		index = splitRecord.parseIntAt(1);
	}

	public DrmRecord(java.lang.String idToMatch, int index) {
		name = idToMatch;
		this.index = index;
	}
}
