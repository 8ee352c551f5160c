/*
 * Downloads a recommendation in the background: first an XML document, parsed for its first item,
 * then an icon image. fetchInfo runs on the worker thread. It returns 1 when it gets both the item
 * fields and a decodable icon, and -1 at the first failure. onPostExecute stores that code on the
 * main thread, and getResult returns 0 before then. getId and getIcon expose the fields fetchInfo
 * filled.
 */
package com.dm.appinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class AppInfoTask extends AsyncTask {
	private int result = 0;
	private Bitmap icon;
	private String title = "";
	private String id = "";
	private String more = "";

	private Integer fetchInfo(ArrayList[] url) {
		// Element 0 is the XML URL and element 1 is the icon URL.
		ArrayList urls = url[0];
		result = 0;

		Log.d("tag", "InfoUrl = " + urls.get(0));
		Log.d("tag", "Iconurl = " + urls.get(1));

		String xmlurl = (String) urls.get(0);
		String picurl = (String) urls.get(1);

		SAXParser sp;
		try {
			// get a parser
			sp = SAXParserFactory.newInstance().newSAXParser();

			// get a reader
			XMLReader xr = sp.getXMLReader();

			// refuse external entities in the downloaded document
			try {
				// Turning off external entities stops the parser from fetching other resources
				// named in the document. Readers that reject these features carry on without them.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException notSupported) {
				// not every reader supports these features
			}

			// get the xml handler
			AppInfoXmlHandler dHandler = new AppInfoXmlHandler();

			// assign the handler
			xr.setContentHandler(dHandler);

			// get a url object
			URL u = new URL(xmlurl);

			// parse the data
			InputStream xmlStream = u.openConnection().getInputStream();
			try {
				xr.parse(new InputSource(xmlStream));
			} finally {
				xmlStream.close();
			}

			// Only the first item is used; an empty list throws, and the catch below turns that
			// into -1.
			AppInfo tmpInfo = dHandler.getItems().get(0);

			Log.d("tag", "Title = " + tmpInfo.getTitle());
			Log.d("tag", "ID = " + tmpInfo.getId());
			Log.d("tag", "More = " + tmpInfo.getMore());

			if (tmpInfo.getTitle() == null || tmpInfo.getId() == null || tmpInfo.getMore() == null) {
				Log.d("tag", "Fail parse XML");
				return -1;
			}

			this.title = tmpInfo.getTitle();
			this.id = tmpInfo.getId();
			this.more = tmpInfo.getMore();

		} catch (Exception ee) {
			Log.d("tag", "Fail download XML");
			return -1;
		}

		InputStream is = null;

		try {
			URL u = new URL(picurl);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();

			int length = conn.getContentLength();

			// A length of -1 means no size was sent; the icon then stays null and the method
			// returns -1.
			if (length != -1) {

				ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
				byte[] temp = new byte[512];
				int readLen = 0;
				int destPos = 0;

				// Reads exactly length bytes in chunks of at most 512, so 1200 bytes arrive as
				// 512, 512 and 176. A read that returns 0 or -1 ends the loop early.
				while (destPos < length
						&& (readLen = is.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {
					imgStream.write(temp, 0, readLen);
					destPos += readLen;
				}

				byte[] imgData = imgStream.toByteArray();
				icon = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			}
		} catch (IOException ee) {
			icon = null;
			Log.d("tag", "Fail download pic");
            return -1;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ee) {
				// the icon is already read or failed
			}
		}

		if (icon == null) {
			Log.d("tag", "Fail download pic");
			return -1;
		}

		Log.d("tag", "ALL have been downloaded");
		return 1;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		return fetchInfo((ArrayList[]) args);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Log.d("onPostExecute", "result:" + result);
		this.result = (Integer) result;
	}
	
	public final int getResult() {
		return result;
	}
	
	public final String getId() {
		return id;
	}
	
	public final Bitmap getIcon() {
		return icon;
	}

}
