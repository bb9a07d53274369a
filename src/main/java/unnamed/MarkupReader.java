/*
 * Pulls a markup document from a class-path resource one node at a time. All state lives in static
 * fields, so only one document can be read at once. Callers open a path, call read until it
 * returns null, then close. Each read yields either a tag as an XmlElement (type 0 for opening, 1
 * for closing or self-closing) or the text before the next tag as a DummyUnit. When text reading
 * stops on a '<', inTag records that the tag has begun, so the next read carries on from it.
 */
package unnamed;

import java.io.DataInputStream;

public final class MarkupReader {

    /**
     * When set, element names, attribute names and values, and text are all lower-cased.
     */
    private static boolean lowerCase = false;
    private static DataInputStream input;
    private static boolean inTag;

    public static final void setLowerCase(boolean value) {
        MarkupReader.lowerCase = value;
    }

    public static final void open(String path) {
        inTag = false;
        // The Class used is String's, so a path without a leading '/' is looked up beside
        // java.lang.String rather than at the class-path root.
        input = new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    public static final XmlNode read() {
        return parseNode(inTag);
    }

    /**
     * Any read error, including end of stream, is swallowed and whatever was gathered so far is
     * parsed; the result is null only when nothing could be read, or only the '<' of a tag.
     */
    private static XmlNode parseNode(boolean tagAlreadyOpen) {
        String expr = null;

        // Reads either a whole tag or the text up to the next tag
        try {
            if (tagAlreadyOpen) {
                expr = String.valueOf('<');
            } else {
                char initChar = readChar();
                expr = String.valueOf(initChar);
                if (initChar == '<') {
                    tagAlreadyOpen = true;
                }
            }

            boolean done = false;
            while (!done) {
                // Inside a tag every character is kept, up to and including '>'; in text the '<'
                // that ends it is consumed but not kept.
                char nextChar = readChar();
                if (tagAlreadyOpen) {
                    expr = String.valueOf(new StringBuffer(String.valueOf(expr)).append(String.valueOf(nextChar)));
                    if (nextChar == '>') {
                        done = true;
                        inTag = false;
                    }
                    continue;
                }
                if (nextChar != '<') {
                    expr = String.valueOf(new StringBuffer(String.valueOf(expr)).append(String.valueOf(nextChar)));
                    continue;
                }
                // The text ends where the next tag begins
                done = true;
                inTag = true;
            }
        } catch (Exception e) {
        }

        if (expr == null || tagAlreadyOpen && expr.length() == 1) {
            return null;
        }

        XmlNode tag;
        if (tagAlreadyOpen) {
            String element = "";
            boolean hasFirstSpace = false;
            boolean hasDoubleQuote = false;
            int attrCount = 0;
            int firstSpaceIndex = 0;

            // The first pass covers the characters between '<' and '>' and skips '/' outside
            // quotes. The element name is everything before the first space. attrCount is the
            // number of spaces outside quotes, which equals the attribute count when each
            // attribute is preceded by exactly one space.
            for (int i = 1; i < expr.length() - 1; ++i) {
                char nextChar = expr.charAt(i);
                if (hasDoubleQuote || nextChar != '/') {
                    if (nextChar == ' ') {
                        if (!hasDoubleQuote) {
                            ++attrCount;
                        }

                        if (!hasFirstSpace) {
                            hasFirstSpace = true;
                            firstSpaceIndex = i;
                        }
                    } else {
                        if (!hasFirstSpace) {
                            element = String.valueOf(new StringBuffer(String.valueOf(element)).append(String.valueOf(nextChar)));
                        }

                        if (nextChar == '"') {
                            if (hasDoubleQuote) {
                                hasDoubleQuote = false;
                            } else {
                                hasDoubleQuote = true;
                            }
                        }
                    }
                }
            }

            // Example: <img src="a b" w=3/> gives element img and attrCount 2, since the quoted
            // space is not counted. src is a b, ended by its closing quote; w is 3, ended by '>'.
            // The type is 1 because the character before '>' is '/'.
            String[] attrNames = null;
            String[] attrValues = null;
            if (attrCount > 0) {
                attrNames = new String[attrCount];
                attrValues = new String[attrCount];
                boolean inValue = false;
                int attrIndex = 0;
                boolean inQuotedValue = false;
                boolean inName = false;
                String attrName = "";
                String attrValue = "";

                // The second pass runs from the first space through the final '>', so an unquoted
                // last value is ended by the '>'. A name runs up to '='; a quoted value ends at
                // its closing quote, an unquoted one at a space or '>'.
                for (int i = firstSpaceIndex; i < expr.length(); ++i) {
                    char nextChar = expr.charAt(i);
                    if (inQuotedValue || nextChar != '/') {
                        if (inQuotedValue) {
                            if (nextChar == '"') {
                                inQuotedValue = false;
                                inValue = false;
                                if (lowerCase) {
                                    attrName = attrName.toLowerCase();
                                    attrValue = attrValue.toLowerCase();
                                }

                                attrNames[attrIndex] = attrName;
                                attrValues[attrIndex] = attrValue;
                                ++attrIndex;
                            } else {
                                attrValue = String.valueOf(new StringBuffer(String.valueOf(attrValue)).append(String.valueOf(nextChar)));
                            }
                        } else if (inValue) {
                            if (nextChar == '"') {
                                inQuotedValue = true;
                            } else if (nextChar != ' ' && nextChar != '>') {
                                attrValue = String.valueOf(new StringBuffer(String.valueOf(attrValue)).append(String.valueOf(nextChar)));
                            } else {
                                inQuotedValue = false;
                                inValue = false;
                                if (lowerCase) {
                                    attrName = attrName.toLowerCase();
                                    attrValue = attrValue.toLowerCase();
                                }

                                attrNames[attrIndex] = attrName;
                                attrValues[attrIndex] = attrValue;
                                ++attrIndex;
                            }
                        } else if (inName) {
                            if (nextChar == '=') {
                                inName = false;
                                inValue = true;
                                attrValue = "";
                            } else {
                                attrName = String.valueOf(new StringBuffer(String.valueOf(attrName)).append(String.valueOf(nextChar)));
                            }
                        } else if (nextChar != ' ') {
                            attrName = String.valueOf(new StringBuffer("").append(String.valueOf(nextChar)));
                            inName = true;
                        }
                    }
                }
            }

            if (lowerCase) {
                element = element.toLowerCase();
            }

            // Closing and self-closing tags get type 1
            if (expr.charAt(1) != '/' && expr.charAt(expr.length() - 2) != '/') {
                tag = new XmlElement(0, element, attrCount, attrNames, attrValues);
            } else {
                tag = new XmlElement(1, element, attrCount, attrNames, attrValues);
            }
        } else {
            // Text keeps its spaces and line breaks, changed only by the optional lower-casing.
            if (lowerCase) {
                expr = expr.toLowerCase();
            }

            tag = new DummyUnit(expr);
        }
        return tag;
    }

    /**
     * The next character of the document, which is UTF-8: one, two or three bytes.
     */
    private static char readChar() throws java.io.IOException {
        int c = input.readUnsignedByte();
        // Bytes below 0xC0 are returned as they are; 0xC0 to 0xDF start a two-byte form, and
        // higher bytes a three-byte form. Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. At
        // end of stream readUnsignedByte throws EOFException, which parseNode swallows.
        if (c < 0xC0) {
            return (char) c;
        }
        if (c < 0xE0) {
            return (char) ((c & 0x1F) << 6 | input.readUnsignedByte() & 0x3F);
        }
        return (char) ((c & 0x0F) << 12 | (input.readUnsignedByte() & 0x3F) << 6 | input.readUnsignedByte() & 0x3F);
    }

    /**
     * Errors on close are ignored, and input keeps the closed stream until the next open.
     */
    public static final void close() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
        }
    }
}
