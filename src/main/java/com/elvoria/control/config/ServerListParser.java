/*
 * SAX handler that collects server entries and update metadata from XML into static fields.
 * startElement records the current tag, and characters stores that tag's text into the matching
 * field. endElement clears the tag and, for a complete server element, appends alias, IP and port
 * lines to the buffer at serverIndex, then advances the index. The caller must fill servers with
 * one StringBuffer for each expected server before parsing. Because the fields are static, their
 * values persist across parses.
 */
package com.elvoria.control.config;

import com.elvoria.control.util.StringUtil;
import com.dorrerel.tools.Base64;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析服务器信息的解析器
 * 
 */
public final class ServerListParser extends DefaultHandler {
	/**
	 * Must be non-null and pre-filled. endElement calls servers.get(serverIndex), so having fewer
	 * buffers than recorded servers throws IndexOutOfBoundsException.
	 */
	public static ArrayList<StringBuffer> servers;
	public static String downloadUrl = "";
	public static String updateVersion;
	public static String description;
	public static String updateFlag = "1";
	public static String forceFlag = "1";
	public static String messageText;
	public static String defaultLabel = "赚话费";
	private String currentTag;
	private String alias;
	private String ip;
	private String port;
	/**
	 * Index of the next buffer to fill. startDocument does not reset it, so reusing a parser
	 * continues from where the last parse stopped.
	 */
	public int serverIndex;

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node across several characters calls. Each call overwrites the
		// field, so only the last chunk is kept.
		if (currentTag.equals("alias")) {
			alias = new String(ch, start, length);
		} else if (currentTag.equals("ip")) {
			String ipstring = new String(ch, start, length);
			// The text is Base64-decoded with flags 0 and must split into exactly four
			// dot-separated parts. Otherwise ip becomes "" and endElement skips the server.
			String Ip = new String(Base64.decode(ipstring, 0));
			String resultIp = "";
			String[] xx = Ip.split("\\.");
			if (xx != null && xx.length == 4) {
				StringBuffer sBloder = new StringBuffer();
				xx[0] = String.valueOf(Integer.parseInt(xx[0]) - 1);
				xx[3] = String.valueOf(Integer.parseInt(xx[3]) - 2);

				String tempxx = xx[1];
				xx[1] = xx[2];
				xx[2] = tempxx;
				sBloder.append(xx[0]);
				sBloder.append(".");
				sBloder.append(xx[1]);
				sBloder.append(".");
				sBloder.append(xx[2]);
				sBloder.append(".");
				sBloder.append(xx[3]);
				resultIp = sBloder.toString();
			}

			ip = resultIp;
		} else if (currentTag.equals("port")) {
			port = new String(ch, start, length);
		}

		if (currentTag.equals("update")) {
			updateVersion = new String(ch, start, length);
		}
		if (currentTag.equals("desc")) {
			description = new String(ch, start, length);
		} else if (currentTag.equals("downurl")) {
			downloadUrl = new String(ch, start, length);
		} else if (currentTag.equals("msm")) {
			messageText = new String(ch, start, length);
		} else if (currentTag.equals("recharge")) {
		}
	}

	@Override
	public final void endDocument() throws SAXException {
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the tag keeps whitespace text between elements from overwriting the last stored
		// field.
		currentTag = "";
		// Only a closing server element with non-empty alias, ip and port is recorded. The three
		// fields are not cleared after recording.
		if (!localName.equals("server") || alias.equals("") || StringUtil.isBlank(ip)
				|| StringUtil.isBlank(port)) {
			return;
		} else {
			// Each server adds three CRLF-terminated lines to its buffer: "alias:", "IP:" and
			// "Port:".
			StringBuffer tempBuffer = servers.get(serverIndex);
			tempBuffer.append("alias:");
			tempBuffer.append(alias);
			tempBuffer.append("\r\n");
			tempBuffer.append("IP:");
			tempBuffer.append(ip);
			tempBuffer.append("\r\n");
			tempBuffer.append("Port:");
			tempBuffer.append(port);
			tempBuffer.append("\r\n");
			serverIndex++;
		}
	}

	@Override
	public final void startDocument() throws SAXException {
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentTag = localName;
	}
}
