/*
 * Reads one title's child elements from an XML reader into a TitleInfo. It starts at the next
 * event after the current one and returns when the end tag "title" is reached, or at the end of
 * the document with whatever was filled in. The text of "id" goes to titleId and "name" to title,
 * along with the search tags, locale and drm. The text of "productId", "title" and unknown tags is
 * read and ignored.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public class TitleHandler {
	public Object parseProduct(XmlDocument xmlreader) throws IOException, XmlException {
		int eventType = xmlreader.next();
	    TitleInfo titleinfo = new TitleInfo();

	    while(eventType != XmlPullParser.END_DOCUMENT) {
	    	if(eventType == XmlPullParser.START_TAG){
	    		String keyName = xmlreader.getName();
	    		String keyValue = xmlreader.readText();
	    		if(keyName.equals("id"))
	    			titleinfo.titleId = keyValue;
	    		else if(!keyName.equals("productId")){
	    			if(keyName.equals("name"))
	    				titleinfo.title = keyValue;
	    			else if(!keyName.equals("title")){
	    				if(keyName.equals("searchDataTag"))
	    					titleinfo.searchDataTag = keyValue;
	    				else if(keyName.equals("searchTitlesTag"))
	    					titleinfo.searchTitlesTag = keyValue;
	    				else if(keyName.equals("locale"))
	    					titleinfo.locale = keyValue;
	    				else if(keyName.equals("drm"))
	    					titleinfo.drm = keyValue;
	    			}
	    		}
	    	}else if(eventType == XmlPullParser.END_TAG){
	    		if(xmlreader.getName().equals("title"))
	    			return titleinfo;
	    	}
	    	eventType = xmlreader.next();
	    }
	    return titleinfo;
	}
}
