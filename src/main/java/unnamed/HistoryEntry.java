/*
 * Holds one record page exactly as passed to the constructor: its data, markup model, page title,
 * record id and the id of the next record.
 */
package unnamed;

public final class HistoryEntry {

	public final String data;
	public final MarkupInfo recordModel;
	public final String pageTitle;
	public final Integer nextRecordId;
	public final String recordId;

	public HistoryEntry(String data, MarkupInfo recordModel, String pageTitle, Integer nextRecordId, String recordId) {
		this.data = data;
		this.recordModel = recordModel;
		this.pageTitle = pageTitle;
		this.nextRecordId = nextRecordId;
		this.recordId = recordId;
	}

}
