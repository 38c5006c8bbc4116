/*
 * Turns the server's XML answer into a list of AdContentData as a SAX handler. An ad element opens
 * a new object, each element inside it gathers its text and passes it to setValue on close, and
 * closing the ad adds the object to the list. current, text and type carry state between
 * callbacks. Reusing an instance appends to the same list, and getData returns that live list.
 */
package kr.co.priretec.remonsdk.network;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

import kr.co.priretec.remonsdk.common.AdContentData;

/**
 * Reads the ad server's answer: one AdContentData per &lt;ad&gt;, e.g.<br>
 * &lt;ads&gt;&lt;ad&gt;&lt;result&gt;200&lt;/result&gt;&lt;adnum&gt;7&lt;/adnum&gt;&lt;size_code&gt;1&lt;/size_code&gt;
 * &lt;image_url&gt;http://...&lt;/image_url&gt;&lt;image_size&gt;320x50&lt;/image_size&gt;
 * &lt;link type="url"&gt;http://...&lt;/link&gt; (or type="tel") &lt;bgcolor&gt;#FFFFFF&lt;/bgcolor&gt;
 * &lt;html&gt;...&lt;/html&gt; &lt;install_pkg/&gt; &lt;install_key/&gt;&lt;/ad&gt;&lt;/ads&gt;<br>
 * image_size is the ad's size ("WxH"), given for HTML ads too. Empty elements stay null.<br>
 */
public class SaxParserHandler extends DefaultHandler
{
	private final ArrayList<AdContentData> data = new ArrayList<AdContentData>();
	private AdContentData current = null;
	private StringBuilder text = null;
	private String type = null;

	public ArrayList<AdContentData> getData()
	{
		return data;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// localName is empty when the parser is not namespace-aware, so qName is used instead.
		String name = localName.length() > 0 ? localName : qName;
		if("ad".equals(name)) {
			current = new AdContentData();
		}
		else if(current != null) {
			text = new StringBuilder();
			// type is read for every element, but only link uses it; a missing attribute gives
			// null.
			type = attributes.getValue("type");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// characters can arrive in several chunks for one element, hence the append.
		if(text != null)	text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = localName.length() > 0 ? localName : qName;
		if("ad".equals(name)) {
			if(current != null)	data.add(current);
			current = null;
		}
		else if(current != null && text != null) {
			String value = text.toString().trim();
			current.setValue(name, type, value.length() > 0 ? value : null);
		}
		// Cleared on every end tag, so text between elements is not gathered.
		text = null;
	}
}
