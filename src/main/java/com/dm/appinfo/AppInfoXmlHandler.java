/*
 * Turns each item element into an AppInfo, taking its title, id and more from the text of the
 * apptitle, appid and appmore elements. Text is buffered only while inside an item, and the buffer
 * is emptied after each field. Whitespace between tags therefore lands at the start of the next
 * field, where trim removes it. getItems returns the list built since the last startDocument.
 */
package com.dm.appinfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class AppInfoXmlHandler extends DefaultHandler {

	private boolean in_item = false;
	private AppInfo curInfo;
	private List<AppInfo> items;
	private StringBuffer buf = new StringBuffer();

	@Override
	public final void startDocument() {
		items = new ArrayList<AppInfo>();
	}

	@Override
	public final void endDocument() {

	}

	public final List<AppInfo> getItems() {
		return items;
	}

	@Override
	public final void startElement(String uri, String name, String qNam,
			Attributes attrs) {
		if (name.equals("item")) {
			in_item = true;
			curInfo = new AppInfo();
		}
	}

	@Override
	public final void endElement(String namespaceURI, String localName,
			String qName) {

		if (localName.equals("item")) {
			in_item = false;
			items.add(curInfo);
		} else if (localName.equals("apptitle")) {
			if (in_item) {
				curInfo.setTitle(buf.toString().trim());
				buf.setLength(0);
			}
		} else if (localName.equals("appid")) {
			if (in_item) {
				curInfo.setId(buf.toString().trim());
				buf.setLength(0);
			}
		} else if (localName.equals("appmore")) {
			if (in_item) {
				curInfo.setMore(buf.toString().trim());
				buf.setLength(0);
			}
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (in_item)
			buf.append(ch, start, length);
	}
}
