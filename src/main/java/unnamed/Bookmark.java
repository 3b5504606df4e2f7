/*
 * Models one saved bookmark and converts it to and from a single comma-separated record. serialize
 * writes title, url, note and record id in that order, using the platform default charset. The
 * byte-array constructor reads the same four positions back through StringList. getCount exposes
 * the record id, which is what RecordStoreBase.deleteRecord removes.
 */
package unnamed;

public final class Bookmark implements CountProvider {

	private String title;

	private String url;

	private String note;

	private int recordId;

	public final int getCount() {
		return recordId;
	}

	public Bookmark(byte[] line) {
		StringList list = new StringList(new String(line));
		title = list.getAt(0);
		url = list.getAt(1);
		note = list.getAt(2);
		recordId = list.parseIntAt(3);
	}

	private static String stripCommas(String phrase) {
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < phrase.length(); i++)
			if (phrase.charAt(i) != ',')
				result.append(phrase.charAt(i));

		return result.toString();
	}

	public Bookmark(String title, String url, String note, int recordId) {
		this.title = title;
		this.url = url;
		// Commas are removed from the note so it cannot add a separator to the serialized line;
		// "a, b" is stored as "a b".
		this.note = stripCommas(note);
		this.recordId = recordId;
	}

	public final String getNote() {
		return note;
	}

	public final String getUrl() {
		return url;
	}

	public final String getTitle() {
		return title;
	}

	public final byte[] serialize() {
		StringBuffer stringBuffer = new StringBuffer(title);
		stringBuffer.append(',');
		stringBuffer.append(url);
		stringBuffer.append(',');
		stringBuffer.append(note);
		stringBuffer.append(',');
		stringBuffer.append(recordId);
		return stringBuffer.toString().getBytes();
	}
}
