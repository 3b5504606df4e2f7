/*
 * Turns the markup positions of a parsed page into lookups by position. Each tag key, such as
 * "startBOLD", holds a list of positions, and parseTags removes those keys from the page data and
 * maps each position string to its tag name. Link start and end positions are also kept in
 * linkIds, with starts before ends, while linkCount counts only starts. parseLinkUps reads the
 * "linkUps" list into Integers, and getTagType answers per position.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MarkupInfo {
	/**
	 * The order matters: indices 0 to 4 are start tags and 5 to 8 end tags, which getTagType
	 * relies on.
	 */
	private static String[] markupTags = {
		"startBOLD",
		"startITALIC",
		"startimg",
		"starta",
		"startFN",
		"endBOLD",
		"endITALIC",
		"enda",
		"endFN"
	};

	private Hashtable tagIndex = new Hashtable();
	private short linkCount = 0;
	private Integer[] linkUps = null;
	private short[] linkIds = null;

	public MarkupInfo(Hashtable data) {
		parseTags(data);
		parseLinkUps(data);
	}
	
	private void parseTags(Hashtable data) {
		String temp;
		StringList tagIds;
		Vector linkIdsTemp = new Vector();
		
		for (int j=0; j < markupTags.length; j++) {
			String key = markupTags[j];
			
			if ((temp = (String) data.remove(key)) != null && temp.length() > 0) {
				tagIds = new StringList(temp);
				for (int i=0; i< tagIds.size(); i++) {
					// A position listed under two tags keeps the later tag in array order, since
					// put overwrites.
					tagIndex.put(tagIds.elementAt(i), key); // hashtable is STRING->STRING
					
					// Index 3 is "starta" and index 7 is "enda"; both add to linkIds, but only
					// starts raise linkCount.
					if (markupTags[j].equals(markupTags[3])) { // special case of A
						linkCount++;
						linkIdsTemp.addElement(tagIds.elementAt(i));
					}
					else if (markupTags[j].equals(markupTags[7])) {
						linkIdsTemp.addElement(tagIds.elementAt(i));
					}
				}
			}
		}
		
		// stick link identifiers in an array
		linkIds = new short[linkIdsTemp.size()];
		for (int i=0; i<linkIdsTemp.size(); i++) {
			// A position that is not a number makes parseShort throw NumberFormatException out of
			// the constructor.
			linkIds[i] = Short.parseShort( (String)linkIdsTemp.elementAt(i) );
		}
	}
	
	private void parseLinkUps(Hashtable data) {
		String link = null;
		StringList list;
		
		if ((link = (String) data.remove("linkUps")) != null && link.length() > 0) {
			list = new StringList(link);
			linkUps = new Integer[list.size()];
				
			for (int i=0; i< list.size(); i++) {
				linkUps[i] = Integer.valueOf(list.elementAt(i).toString());
			}
		}
	}
	
	public final short getLinkCount() {
		return linkCount;
	}
	
	public final Integer[] getLinkUps() {
		return linkUps;
	}
	
	public final short[] getLinkIds() {
		return linkIds;
	}
	
	public final int getTagType(int index) {
		// Positions are stored as decimal strings, so 42 is looked up as "42".
		String key = Integer.toString(index);
		String val = (String) tagIndex.get(key);
		
		if (!tagIndex.containsKey(key) || val == null) {
			return -1;
		}
		else {
			int tag = -1;
			for (int i=0; i<markupTags.length; i++) {
				if (markupTags[i].equals(val)) {
					tag = i;
				}
			}
			
			// Example: "startFN" at index 4 returns 4 and "endBOLD" at index 5 returns -2; an
			// unknown position returns -1.
			if (tag < 5) { // this is a starttag; state -> tag
				return tag;
			}
			else { // this is an end tag; state -> default
				return -2;
			}


		}
	}
}
