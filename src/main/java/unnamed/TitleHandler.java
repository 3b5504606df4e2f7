package unnamed;

import java.io.IOException;

public class TitleHandler {
	/**
	 * Reads from the current position until the closing "title" tag or the end of the document.
	 * Fields with no matching tag keep their defaults.
	 */
	public Object parseProduct(XmlDocument xmlreader) throws IOException, XmlException {
		int eventType = xmlreader.next();
	    TitleInfo titleinfo = new TitleInfo();

	    // event types: 1 ends the document, 2 opens a tag, 3 closes one
	    while(eventType != 1) {
	    	if(eventType == 2){
	    		java.lang.String keyName = xmlreader.getName();
	    		// Text is read for every tag, including the ignored productId, title and unknown
	    		// tags, so the reader stays aligned.
	    		java.lang.String keyValue = xmlreader.readText();
	    		java.lang.String key = keyName;
	    		TitleInfo titleinfo1 = titleinfo;
	    		if(key.equals("id"))
	    			titleinfo1.titleId = keyValue;
	    		else if(!key.equals("productId")){
	    			if(key.equals("name"))
	    				titleinfo1.title = keyValue;
	    			else if(!key.equals("title")){
	    				if(key.equals("searchDataTag"))
	    					titleinfo1.pageTitle = keyValue;
	    				else if(key.equals("searchTitlesTag"))
	    					titleinfo1.subtitle = keyValue;
	    				else if(key.equals("locale"))
	    					titleinfo1.footnote = keyValue;
	    				else if(key.equals("drm"))
	    					titleinfo1.drm = keyValue;
	    			}
	    		}
	    	}else if(eventType == 3){
	    		if(xmlreader.getName().equals("title"))
	    			return titleinfo;
	    	}
	    	eventType = xmlreader.next();
	    }
	    return titleinfo;
	}
}
