/*
 * Splits text at every comma and keeps empty pieces: "a,,b" gives "a", "", "b", and "" gives one
 * empty element. parseIntAt returns 0 for text that is not an integer and for an index out of
 * range.
 */
package unnamed;

import java.util.Vector;

public final class StringList extends Vector {

    public StringList(String delimited) {
        super();
        StringBuffer current = new StringBuffer(3);

        // Look for comma-delimited strings
        for (int i = 0; i < delimited.length(); i++) {
            char c = delimited.charAt(i);
            if (c == ',') {
                this.addElement(current.toString());
                current = new StringBuffer(3);
            } else {
                current.append(c);
            }
        }

        // Get the last word too
        this.addElement(current.toString());
    }

    public final int parseIntAt(int index) {
        try {
            return Integer.parseInt(getAt(index));
        } catch (Exception ex) {
            return 0;
        }
    }

    public final String getAt(int index) {
        return (String) elementAt(index);
    }
}
