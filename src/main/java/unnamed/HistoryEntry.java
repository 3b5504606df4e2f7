package unnamed;

/**
 * Immutable holder: every field is final and set once in the constructor.
 */
public final class HistoryEntry {

	public final String recordId;
	public final MarkupInfo title;
	public final String titleId;
	public final Integer position;
	public final String locale;

	public HistoryEntry(String recordId, MarkupInfo title, String titleId, Integer position, String locale) {
		this.recordId = recordId;
		this.title = title;
		this.titleId = titleId;
		this.position = position;
		this.locale = locale;
	}

}
