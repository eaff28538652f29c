/*
 * Builds a property-list tree from SAX callbacks. A dict or array start tag creates a Dict or
 * Array and pushes it on a stack. Each leaf value is attached to the container on top, and a key
 * waits on its own stack until the next value in a dict takes it. The first element attached while
 * no container is open becomes the PList root. startDocument resets this state, so one handler can
 * parse documents in turn, and getPList gives the latest result.
 */
package com.renvozo.beautyplusme.common.utils.plist;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds the tree of an XML property list as the parser reads it.
 */
public class PListXMLHandler extends DefaultHandler {

    /** A parsed property list: its top element. */
    public static class PList {
        private Object rootElement;

        public Object getRootElement() {
            return rootElement;
        }
    }

    private PList pList;
    /**
     * Top of the stack is the innermost dict or array still open.
     */
    private final Deque<Object> containers = new ArrayDeque<>();
    /**
     * A key pushed at </key> is popped by the next value attached to a Dict. A nested container
     * attaches at its start tag, so it takes its key before its own keys arrive.
     */
    private final Deque<java.lang.String> keys = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();

    public PList getPList() {
        return pList;
    }

    /** The list's DTD is not fetched: an empty one stands in for it. */
    @Override
    public InputSource resolveEntity(java.lang.String publicId, java.lang.String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() {
        pList = new PList();
        containers.clear();
        keys.clear();
    }

    @Override
    public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName, Attributes attributes) {
        // Text is reset at each start tag, so whitespace before a nested element does not end up
        // in a value.
        text.setLength(0);
        java.lang.String tag = name(localName, qName);
        if ("dict".equals(tag) || "array".equals(tag)) {
            Object container = "dict".equals(tag) ? new Dict() : new Array();
            // Attached before it is pushed, so it goes into its parent, or becomes the root,
            // rather than into itself.
            attach(container);
            containers.push(container);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) throws SAXException {
        java.lang.String tag = name(localName, qName);
        // Trimmed, so "<integer> 42 </integer>" parses as 42.
        java.lang.String value = text.toString().trim();
        text.setLength(0);
        switch (tag) {
            case "dict":
            case "array":
                containers.pop();
                break;
            case "key":
                keys.push(value);
                break;
            case "integer":
                try {
                    // Text that is not a decimal int, or is out of int range, ends the parse with
                    // a SAXException.
                    attach(new Integer(java.lang.Integer.parseInt(value)));
                } catch (NumberFormatException e) {
                    throw new SAXException("bad integer: " + value);
                }
                break;
            case "string":
            case "real":
            case "date":
            case "data":
                // Real, date and data values are kept as their raw text.
                attach(new String(value));
                break;
            case "true":
            case "false":
                // The tag name itself, "true" or "false", is stored as the value.
                attach(new String(tag));
                break;
            // Any other tag, such as plist, adds nothing.
            default:
                break;
        }
    }

    private void attach(Object element) {
        Object parent = containers.peek();
        // A dict value that arrives with no key waiting is stored under the empty key.
        if (parent instanceof Dict) {
            ((Dict) parent).put(keys.isEmpty() ? "" : keys.pop(), element);
        } else if (parent instanceof Array) {
            ((Array) parent).add(element);
        } else {
            // With no container open, the value becomes the root; a later top-level value replaces
            // it.
            pList.rootElement = element;
        }
    }

    private static java.lang.String name(java.lang.String localName, java.lang.String qName) {
        // With namespace awareness off, localName can be empty, so qName is used instead.
        return localName == null || localName.isEmpty() ? qName : localName;
    }
}
