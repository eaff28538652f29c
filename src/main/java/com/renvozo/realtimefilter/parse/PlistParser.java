/*
 * Reads a property-list XML file into a tree of MTDict objects. parse opens the file from disk, or
 * from the assets when no such file exists, and hands the stream to parseStream; prepareStream
 * parses it into the static document, falling back to the text from NativeLibrary.loadCryptString
 * when the plain parse fails, and parseStream then walks the root's children through parseArray,
 * parseDict and parseValue. document and documentBuilder are static and shared by all calls, so
 * each parse replaces the document left by the previous one.
 */
package com.renvozo.realtimefilter.parse;

import android.content.res.AssetManager;

import com.renvozo.realtimefilter.core.NativeLibrary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PlistParser {
    public static final String TAG_ARRAY = "array";
    public static final String TAG_DATA = "data";
    public static final String TAG_DATE = "date";
    public static final String TAG_DICT = "dict";
    public static final String TAG_FALSE = "false";
    public static final String TAG_INTEGER = "integer";
    /**
     * Prefix for array keys: the element at index 3 is stored under "item3", and MTDict.getItem
     * reads it back the same way.
     */
    public static final String TAG_ITEM = "item";
    public static final String TAG_KEY = "key";
    public static final String TAG_REAL = "real";
    public static final String TAG_STRING = "string";
    public static final String TAG_TRUE = "true";
    private static final String CARRIAGE_RETURN = "\r";
    /**
     * Set by parseDocument or prepareStream and read by parseStream right after; it keeps the last
     * parsed tree between calls.
     */
    private static Document document = null;
    /**
     * Built once on first use and reused for every later parse.
     */
    private static DocumentBuilder documentBuilder = null;

    /**
     * The tree comes from the static document that prepareStream leaves behind. parsedStream only signals
     * that a parse succeeded, and it is closed here. Returns null when both the plain and the
     * encrypted parse fail.
     */
    private static MTDict parseStream(InputStream is, String fileName) throws ParserConfigurationException {
        MTDict rootDictionary = null;
        InputStream parsedStream = prepareStream(is, fileName);
        if (parsedStream != null && document != null) {
            try {
                document.normalize();
                Node rootNode = document.getDocumentElement();
                NodeList children = rootNode.getChildNodes();
                if (children != null) {
                    int len = children.getLength();
                    int data_idx = 0;
                    for (int i = 0; i < len; i++) {
                        Node node = children.item(i);
                        String name = node.getNodeName();
                        // Only element nodes count, so text and whitespace nodes between
                        // elements are skipped.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            // A root array becomes the result as it is, replacing anything
                            // gathered from earlier children.
                            if (name.equals("array")) {
                                rootDictionary = (MTDict) parseArray(node);
                            } else if (name.equals("dict")) {
                                // Dict children of the root are wrapped in a synthetic array, so a
                                // plist whose root holds one dict returns an array MTDict whose
                                // item0 is that dict, read with getItem(0).
                                if (rootDictionary == null) {
                                    rootDictionary = new MTDict<>();
                                    rootDictionary.type = "array";
                                    rootDictionary.value = new HashMap<>();
                                }
                                ((HashMap) rootDictionary.value).put(String.valueOf(TAG_ITEM) + data_idx, parseDict(node));
                                data_idx++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    // Closed whether the walk succeeds or throws.
                    parsedStream.close();
                } catch (IOException e2) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
                }
            }
        }
        return rootDictionary;
    }

    /**
     * A disk file is checked first, so it shadows an asset of the same name. When opening fails
     * the stream stays null, parseDocument then reports failure, and the fallback still runs with
     * fileName; with no file and no AssetManager the result is null at once.
     */
    public static MTDict parse(String fileName, AssetManager am) {
        MTDict ret;
        InputStream inputStream = null;
        if (new File(fileName).exists()) {
            try {
                inputStream = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else if (am == null) {
            return null;
        } else {
            try {
                inputStream = am.open(fileName);
            } catch (IOException e2) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
            }
        }
        try {
            ret = parseStream(inputStream, fileName);
        } catch (ParserConfigurationException pce) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(pce);
            ret = null;
        }
        return ret;
    }

    /**
     * True for null, "" and exactly one space; two spaces or other whitespace count as not empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() <= 0 || value.equals(" ");
    }

    /**
     * Returns the stream to signal success: the original one when the plain parse works, a stream
     * over the loadCryptString text otherwise, and null when the fallback throws or its parse
     * fails.
     */
    private static InputStream prepareStream(InputStream is, String fileName) throws ParserConfigurationException {
        if (documentBuilder == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            documentBuilder = factory.newDocumentBuilder();
            factory.setIgnoringComments(true);
            factory.setIgnoringElementContentWhitespace(true);
            factory.setValidating(false);
        }
        // The plain parse failed: fall back to the encrypted copy of the file.
        if (parseDocument(is)) {
            try {
                // The text is turned into UTF-8 bytes so the same builder can parse it; when the
                // text is null or empty, is is left as it was.
                String string = NativeLibrary.loadCryptString(fileName, false);
                if (string != null && string.length() > 0) {
                    is = new ByteArrayInputStream(string.getBytes("UTF-8"));
                }
                if (is != null) {
                    try {
                        document = documentBuilder.parse(is);
                    } catch (SAXException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        // After a failed fallback parse the stream is closed and set to null,
                        // which tells parseStream to build nothing.
                        is.close();
                        is = null;
                    }
                }
            } catch (IOException e2) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
                return null;
            } catch (Exception e3) {
                return null;
            }
        }
        return is;
    }

    /**
     * Maps a leaf tag to a Java value; unknown tags and data give null, and any exception, such as
     * an integer too large for int, also gives null.
     */
    private static Object parseValue(String nodeName, String nodeValue) {
        Object value = null;
        try {
            if (!isEmpty(nodeName)) {
                if (nodeName.equals(TAG_STRING)) {
                    value = nodeValue;
                } else if (nodeName.equals(TAG_INTEGER)) {
                    // Integer.decode accepts a sign and 0x or # hex, and reads a leading 0 as
                    // octal: "0x1F" gives 31 and "010" gives 8.
                    value = Integer.decode(nodeValue);
                } else if (nodeName.equals(TAG_TRUE)) {
                    value = new Boolean(true);
                } else if (nodeName.equals(TAG_FALSE)) {
                    value = new Boolean(false);
                } else if (nodeName.equals(TAG_DATA)) {
                    value = null;
                } else if (nodeName.equals(TAG_DATE)) {
                    value = parseDate(nodeValue);
                } else if (nodeName.equals(TAG_REAL)) {
                    // Real values stay as text; MTDict.getFloat and getFloatAt parse them when
                    // read.
                    value = nodeValue;
                }
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every element child takes the next index in document order, including leaves whose value
     * came out null, so indices stay dense: three children give item0 to item2. A null or
     * non-element node gives an empty array.
     */
    private static final Object parseArray(Node node) {
        MTDict dict = new MTDict<>("array", new HashMap());
        int data_idx = 0;
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            NodeList childNodes = node.getChildNodes();
            int len = childNodes.getLength();
            for (int i = 0; i < len; i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    String name = childNode.getNodeName();
                    String value = childNode.getTextContent();
                    if (name.equals("dict")) {
                        ((HashMap) dict.value).put(String.valueOf(TAG_ITEM) + data_idx, parseDict(childNode));
                        data_idx++;
                    } else if (name.equals("array")) {
                        ((HashMap) dict.value).put(String.valueOf(TAG_ITEM) + data_idx, parseArray(childNode));
                        data_idx++;
                    } else {
                        ((HashMap) dict.value).put(String.valueOf(TAG_ITEM) + data_idx, parseValue(name, value));
                        data_idx++;
                    }
                }
            }
        }
        return dict;
    }

    /**
     * Each key element sets the key for the following value element; two keys in a row drop the
     * first, a repeated key keeps the last value, and a value before any key is stored under a
     * null key.
     */
    private static final Object parseDict(Node node) {
        NodeList childNodes = node.getChildNodes();
        int len = childNodes.getLength();
        MTDict dict = new MTDict<>(TAG_DICT, new HashMap());
        if (len > 0) {
            String key = null;
            for (int i = 0; i < len; i++) {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                    String name = childNode.getNodeName();
                    String value = childNode.getTextContent();
                    if (name.equals("array")) {
                        ((HashMap) dict.value).put(key, parseArray(childNode));
                    } else if (name.equals(TAG_KEY)) {
                        key = value;
                    } else if (name.equals("dict")) {
                        ((HashMap) dict.value).put(key, parseDict(childNode));
                    } else {
                        ((HashMap) dict.value).put(key, parseValue(name, value));
                    }
                }
            }
        }
        return dict;
    }

    /**
     * Turns the ISO form into "yyyy-MM-dd HH:mm:ss" by replacing T with a space and dropping Z.
     * Text ending in Z is read as UTC, other text in the default time zone, and unparsable text gives null.
     */
    private static Date parseDate(String nodeValue) {
        // Checked before the rewrite because the rewrite removes every Z.
        boolean utc = nodeValue != null && nodeValue.endsWith("Z");
        if (nodeValue != null) {
            nodeValue = nodeValue.replace("T", " ").replace("Z", "");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (utc) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        Date date = null;
        // SimpleDateFormat.parse ignores text after the seconds, such as a fraction, but text that
        // does not start with the pattern gives null.
        try {
            return sdf.parse(nodeValue);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Returns true on failure and false on success, the reverse of the usual sense; on success the
     * parsed tree goes into document. A null stream returns true without parsing.
     */
    private static boolean parseDocument(InputStream is) {
        boolean ret = true;
        if (is != null) {
            try {
                document = documentBuilder.parse(is);
                ret = false;
            } catch (SAXException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            } catch (IOException e2) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
            } finally {
                // After a successful parse the stream stays open; the caller closes it.
                if (ret) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e3);
                    }
                }
            }
        }
        return ret;
    }
}
