/*
 * A small pull parser that reads XML from a byte stream. Each call to next() advances one event
 * and returns its type: 1 for end of input, 2 for a start tag with its name and attributes, 3 for
 * an end tag, and 4 for text. getName, getText and getAttribute report on the latest event until
 * the next call. readChar decodes UTF-8 by hand into UTF-16 chars and appends each one to the
 * public rawText buffer. Lookahead in currentChar and the insideTag flag carry over between calls,
 * so one parser reads one stream strictly in order.
 */
package com.elvoria.model.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

public final class XmlParser {

    /**
     * True while a start tag's closing '>' has not been consumed, as after a tag ending in '/';
     * the next call then turns that '>' into an end event.
     */
    private boolean insideTag;

    /**
     * Holds only the current start tag's attributes and is cleared at each new event.
     */
    private final Hashtable<String, String> attributes = new Hashtable<String, String>();

    private final String readerName = "XmlReader";

    /**
     * The last char read; it often holds lookahead left over from the previous event, such as the
     * '<' that ended a text run.
     */
    private int currentChar;

    private Stack stack;

    private int eventType = 0;

    private String tagName;

    private String text;
    /**
     * Every char returned by readChar is appended here, and nothing in this class clears it.
     */
    public StringBuffer rawText = new StringBuffer();

    private InputStream input;

    /**
     * Low surrogate waiting to be returned after a four-byte sequence, or -1 when nothing is
     * waiting.
     */
    private int pendingChar = -1;

    public XmlParser(InputStream input) throws IOException {
        this.input = input;
        this.stack = new Stack();
        this.insideTag = false;
    }

    /**
     * Returns one UTF-16 char per call and splits four-byte sequences across two calls. For
     * example, bytes C3 A9 combine as (0x03 << 6) | 0x29 = 0xE9.
     */
    private int readChar() throws IOException {
        if (pendingChar != -1) {
            int low = pendingChar;
            pendingChar = -1;
            rawText.append((char)low);
            return low;
        }
        int b0, b1, b2, i;
        i = b0 = input.read();
        // Bytes whose top two bits are not both set pass through unchanged as one char.
        if ((b0 | 0xc0) != b0) {
        	
        }else{
        	b1 = input.read();
            if (b1 == 0xff) {
                i = -1;
            }else{
            	if (b1 < 128) {
                    if (b0 != -1 || currentChar == -1) {
                        throw new IOException("Bad UTF-8 Encoding encountered");
                    }
                }else{
                	if ((b0 | 0xe0) != b0) {
                    	i = ((b0 & 0x1f) << 6) | (b1 & 0x3f);
                    }else{
                    	b2 = input.read();
                        if (b2 == 0xff) {
                        	i = -1;
                        }else{
                        	if (b2 < 128) {
                            	throw new IOException("Bad UTF-8 Encoding encountered");
                            }else if ((b0 | 0xf0) == b0) {
                            	int b3 = input.read();
                            	if (b3 < 128) {
                            		throw new IOException("Bad UTF-8 Encoding encountered");
                            	}
                            	// For example, F0 9F 98 80 gives cp 0xF600, so 0xD83D is returned
                            	// now and 0xDE00 is held for the next call.
                            	int cp = (((b0 & 0x07) << 18) | ((b1 & 0x3f) << 12) | ((b2 & 0x3f) << 6) | (b3 & 0x3f)) - 0x10000;
                            	i = 0xd800 | (cp >> 10);
                            	pendingChar = 0xdc00 | (cp & 0x3ff);
                            }else {
                            	i = ((b0 & 0xf) << 12) | ((b1 & 0x3f) << 6) | (b2 & 0x3f);
                            }
                        }
                    }
                }
            }
        }
        rawText.append((char)i);
        return i;
    }

    /**
     * Skips control chars below space, including newlines and tabs, before each event. '<?' and
     * '<!' constructs are skipped without producing an event.
     */
    public final int next() throws IOException {
        int ch;
        // After a text event this is the '<' that stopped readText, so a char that is not '<' read
        // next still begins a tag.
        int previousChar = currentChar;
        do {

            currentChar = readChar();
            if (currentChar < ' ') {
                do {
                    currentChar = readChar();
                } while ((currentChar < ' ') && (currentChar != -1));
            }
            ch = currentChar;
            if (ch != -1) {
                if (ch != '<') {
                    // Not a tag start: a '>' left by a self-closing tag becomes end event 3 with
                    // no name; anything else starts text event 4.
                    if ((previousChar != '<') || insideTag) {
                        if ((ch == '>') && insideTag) {
                            insideTag = false;
                            eventType = 3;
                        } else {
                            tagName = null;
                            attributes.clear();
                            eventType = 4;
                            text = readText();
                        }
                        break;
                    }
                }
                insideTag = true;
                tagName = null;
                text = null;
                attributes.clear();
                // Reads past '<' only when it was just read; when readText already consumed it,
                // currentChar holds the tag's first char.
                if (ch == '<') {
                    currentChar = readChar();
                }
                if (currentChar == '/') {
                    eventType = 3;
                    currentChar = readChar();
                    tagName = readUntil('>');
                } else if ((currentChar == '?') || (currentChar == '!')) {
                    // Reads up to the first '>' and restarts, so declarations and comments produce
                    // no event.
                    while ((currentChar = readChar()) != '>') {
                    }
                    return next();
                } else {
                    eventType = 2;
                    // readUntil(' ') stops at any whitespace, '>' or '/', so the attribute loop
                    // below runs only if whitespace follows the name.
                    tagName = readUntil(' ');
                    while (isSpace(currentChar)) {
                        do {
                            currentChar = readChar();
                        } while (isSpace(currentChar));
                        // The key runs up to '='. mark is the opening quote, and the value ends at
                        // the same char, so both single and double quotes work.
                        String key = readUntil('=');
                        int mark = readChar();
                        currentChar = readChar();
                        String value;
                        StringBuffer tmp = new StringBuffer("");
                        while (currentChar != mark) {
                            // Entities are chosen by their first letter: g, l, a (amp or else
                            // apostrophe), q, and n as a space; any other becomes '?'. The rest is
                            // skipped up to ';'.
                            if (currentChar == '&') {
                                currentChar = readChar();
                                switch (currentChar) {
                                    case 'g':
                                        tmp.append('>');
                                        break;
                                    case 'l':
                                        tmp.append('<');
                                        break;
                                    case 'a':
                                        int ch1 = readChar();
                                        if (ch1 == 'm')
                                            tmp.append('&');
                                        else
                                            tmp.append('\'');
                                        break;
                                    case 'q':
                                        tmp.append('"');
                                        break;
                                    case 'n':
                                        tmp.append((char) ' ');
                                        break;
                                    default:
                                        tmp.append('?');
                                }
                                while (true) {
                                    currentChar = readChar();
                                    if (currentChar == ';')
                                        break;
                                }
                            } else if (currentChar == '\\') {
                                int ch1 = readChar();
                                if (ch1 == '<' || ch1 == '\'') {
                                    break;
                                } else {
                                    tmp.append((char) ch1);
                                }
                            } else if (currentChar == '\r') {
                                tmp.append("\n");
                            } else if (currentChar == '\n') {
                                tmp.append("\n");
                            } else {
                                tmp.append((char) currentChar);
                            }
                            currentChar = readChar();
                        }
                        value = tmp.toString();
                        // Steps past the closing quote; the loop runs again only if whitespace
                        // follows.
                        currentChar = readChar();
                        attributes.put(key, value);
                    }
                    // A tag ending in '/' keeps insideTag set, so the next call reports its '>' as
                    // end event 3 with a null name.
                    if (currentChar != '/')
                        insideTag = false;
                }
                break;
            }
            // Reached only when the char read is -1, i.e. end of input.
            eventType = 1;
        }
        while (false);
        return eventType;
    }

    public final int getEventType() {
        return eventType;
    }

    public final String getName() {
        return tagName;
    }

    public final String getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Null except after a text event, and cleared again when a tag is read.
     */
    public final String getText() {
        return text;
    }

    /**
     * Collects chars from currentChar up to the next '<', which it leaves in currentChar for
     * next(). It uses the same entity and newline rules as attribute values, and a backslash
     * before '<' also ends the text.
     */
    private String readText() throws IOException {
        StringBuffer buf = new StringBuffer("");
        while (currentChar != '<') {
            if (currentChar == '&') {
                currentChar = readChar();
                int ch1 = 0;
                char c = 0;
                switch (currentChar) {
                    case 'g':
                        buf.append('>');
                        break;
                    case 'l':
                        buf.append('<');
                        break;
                    case 'a':
                        ch1 = readChar();
                        if (ch1 =='m')
                            buf.append('&');
                        else
                            buf.append('\'');
                        break;
                    case 'q':
                        buf.append('"');
                        break;
                    case 'n':
                    	c = ' ';
                        buf.append(c);
                        break;
                    default:
                    	c = '?';
                        buf.append(c);
                }
                do {
                    currentChar = readChar();
                } while (currentChar != ';');
            } else if (currentChar == '\\') {
                currentChar = readChar();
                if (currentChar == '<') {
                    break;
                }
                buf.append((char) currentChar);
            } else if (currentChar == '\r') {
                buf.append("\n");
            } else if (currentChar == '\n') {
                buf.append("\n");
            } else {
                buf.append((char) currentChar);
            }
            currentChar = readChar();
        }
        return buf.toString();
    }
    
    /**
     * Begins with currentChar, which has already been read, and stops before to, '>' or '/', or
     * before any whitespace when to is ' '. The stop char is left in currentChar, so on "img src"
     * it returns img and leaves the space.
     */
    private String readUntil(int to) throws IOException{
        StringBuffer buf = new StringBuffer("");
        do {
            buf.append((char)currentChar);
        } while ((currentChar = readChar()) != to && !(to == ' ' && isSpace(currentChar)) && currentChar != '>' && currentChar != '/');
        return buf.toString();
    }

    /**
     * Space, tab, newline and carriage return count as whitespace; other control chars do not.
     */
    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }
}
