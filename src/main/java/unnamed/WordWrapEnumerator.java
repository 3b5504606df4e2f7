package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

/**
 * This class breaks a long string into lines that do not exceed
 * a desired pixel width.
 */

public final class WordWrapEnumerator implements Enumeration {
    
    private Font font;
    private String text;
    private int maxWidth;
    private int lineStart;
    private int textLength;
    private int offset = 0;

    public WordWrapEnumerator(Font font, String text, int maxWidth) {
        this.font = font;
        this.text = text;
        this.maxWidth = maxWidth;
        this.textLength = text.length();
    }

    /**
     * This is the start index of the next line, returned as a decimal string.
     */
    public final String getOffset() {
    	return Integer.toString(offset);
    }

    /**
     * More lines are reported while lineStart is before the end of the text.
     */
    public final boolean hasMoreElements() {
        if (lineStart < textLength) {
            return true;
        } else {
            return false;
        }
    }
    
    public final Object nextElement() { 
		try {
	        int i = lineStart;
	        int breakIndex = -1;
        
	        // Get substrings of text, and find good spot to break...
	        //
	        while (i < textLength && 
	               font.stringWidth(text.substring(lineStart, i)) 
	                    <= maxWidth) {
	        
	            // Remember the last space, punctuation, or newline
	            if (text.charAt(i) == ' ' || text.charAt(i) == '.' || text.charAt(i) == '@') {
	                // Space, '.' and '@' are break candidates, and the last one before the width
	                // limit wins. A newline ends the scan at once.
	                breakIndex = i;	                
	            } else if (text.charAt(i) == '\n') {
	                breakIndex = i;
	                break;
	            }
	            i++;
	        }
	        
	        // There are no spaces or punctuation before the max width.
	        // Force a break, to keep things moving...
	        if (i == textLength && font.stringWidth(text.substring(lineStart)) <= maxWidth) {
	            // The rest of the text fits, so the line runs to the end.
	            lineStart = i;
	        } else if (breakIndex == lineStart) {
	        	// A break candidate at the very start of the line advances by one character, so
	        	// the enumeration keeps moving.
	        	lineStart++;
	        } else if (breakIndex < lineStart) {
	            // No break candidate was found within the width, so the line is cut before the
	            // character that overflowed.
	            lineStart = Math.max(i - 1, lineStart + 1);
	        } else {
	            lineStart = breakIndex;
	        }
	        	        
	        // Find the line!
	        String line;
        	line = text.substring(offset, lineStart);
        	offset = lineStart;	            
	        
            // One leading space or newline is skipped so the next line does not start with it.
            if (((text.length() - 1) > offset) &&
                    (text.charAt(offset) == ' ' || text.charAt(offset) == '\n')) {
                lineStart++;
                offset++;
            }
            		        	        	        
	        return line;
	    } catch (IndexOutOfBoundsException ioe) {
	        // Failures surface as NoSuchElementException, the exception the Enumeration contract
	        // uses.
	        throw new NoSuchElementException(ioe.getMessage());        
	    } catch (Exception ex) {
			throw new NoSuchElementException(ex.getMessage());
		}
    }    
    
}
