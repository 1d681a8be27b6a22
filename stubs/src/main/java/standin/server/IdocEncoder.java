/*
 * Part of the stand-in of the 004_unnamed app's server (see AppServer): encodes a page source
 * (XML in the vocabulary of the app's page format, one element or attribute per tag) into the
 * binary "idoc" document that the app's IdocParser reads.
 *
 * The document: 4 header bytes (not read by the app), then the root entry: tag 1 ("idoc") with
 * a list value. A value is a type byte and its data: 2 list (signed 16-bit count, then count
 * times tag byte + value), 3/4/5 a signed 8/16/32-bit big-endian number, 6 a string (16-bit
 * big-endian length + UTF-8), 8 empty. Elements become lists (attributes first, then children in
 * document order; a "value" attribute after the children, so that it selects one of the
 * options), character data becomes "text" entries, br and space are empty values, attributes are
 * strings or numbers by their kind: colours "#rrggbb", booleans true/false, alignments
 * left/middle/right and top/middle/bottom, font styles plain/bold/italic/underlined (summed).
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class IdocEncoder {
    /** The tag names by tag number, as the app's format numbers them. */
    static final String[] TAGS = { "", "idoc", "", "", "", "", "", "", "", "", "color", "backgroundColor",
        "fontSize", "fontStyle", "fontFamily", "alignX", "alignY", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "text", "br", "style", "image", "apply", "textField", "value", "id", "action", "width", "height", "ref",
        "checkbox", "label", "title", "icon", "expiration", "button", "space", "linkStyle", "name", "readonly",
        "hidden", "shared", "table", "option", "allowTextInput", "info", "layer", "symbolLayer", "dataset",
        "minScale", "maxScale", "visible", "handler", "tag", "categorySymbol", "coverage", "symbol",
        "webServiceFormat", "selectable", "lineLayer", "polygonLayer", "categoryColor", "categoryWidth", "tr",
        "td", "bounds" };
    private static final String STRINGS = " apply value id action ref label title icon name dataset symbol"
        + " webServiceFormat fontFamily bounds ";
    private static final String BOOLEANS = " linkStyle readonly hidden shared allowTextInput visible selectable ";
    private static final String EMPTY = " br space ";
    private static final int TEXT = 30;

    /** One parsed XML element: name, attributes in order, children (Node or String). */
    private static final class Node {
        final String name;
        final List<String[]> attributes = new ArrayList<String[]>();
        final List<Object> children = new ArrayList<Object>();

        Node(String name) {
            this.name = name;
        }
    }

    private IdocEncoder() {
    }

    /** Encodes one page source; throws IOException on a malformed source or an unknown name. */
    public static byte[] encode(String xml) throws IOException {
        final Node root = parse(xml);
        if (!"idoc".equals(root.name)) {
            throw new IOException("page root must be <idoc>, not <" + root.name + ">");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        writeEntry(out, root);
        out.flush();
        return bytes.toByteArray();
    }

    private static Node parse(String xml) throws IOException {
        final List<Node> stack = new ArrayList<Node>();
        final Node[] root = new Node[1];
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)),
              new DefaultHandler() {
                  private final StringBuilder text = new StringBuilder();

                  public void startElement(String uri, String local, String qName, Attributes atts) {
                      flushText();
                      Node node = new Node(qName);
                      for (int i = 0; i < atts.getLength(); i++) {
                          node.attributes.add(new String[] { atts.getQName(i), atts.getValue(i) });
                      }
                      if (stack.isEmpty()) {
                          root[0] = node;
                      } else {
                          stack.get(stack.size() - 1).children.add(node);
                      }
                      stack.add(node);
                  }

                  public void endElement(String uri, String local, String qName) {
                      flushText();
                      stack.remove(stack.size() - 1);
                  }

                  public void characters(char[] ch, int start, int length) {
                      text.append(ch, start, length);
                  }

                  private void flushText() {
                      String s = text.toString().replaceAll("\\s+", " ").trim();
                      text.setLength(0);
                      if (s.length() > 0 && !stack.isEmpty()) {
                          stack.get(stack.size() - 1).children.add(s);
                      }
                  }
              });
        } catch (Exception ex) {
            throw new IOException("page source: " + ex.getMessage(), ex);
        }
        return root[0];
    }

    private static int tagOf(String name) throws IOException {
        for (int i = 1; i < TAGS.length; i++) {
            if (TAGS[i].equals(name)) {
                return i;
            }
        }
        throw new IOException("unknown page element or attribute: " + name);
    }

    private static void writeEntry(DataOutputStream out, Node node) throws IOException {
        out.writeByte(tagOf(node.name));
        if (EMPTY.indexOf(" " + node.name + " ") >= 0) {
            out.writeByte(8);
            return;
        }
        if ("text".equals(node.name)) {
            StringBuilder sb = new StringBuilder();
            for (Object child : node.children) {
                sb.append(child);
            }
            writeString(out, sb.toString());
            return;
        }
        List<String[]> last = new ArrayList<String[]>();
        List<String[]> first = new ArrayList<String[]>();
        for (String[] att : node.attributes) {
            ("value".equals(att[0]) ? last : first).add(att);
        }
        out.writeByte(2);
        out.writeShort(node.attributes.size() + node.children.size());
        for (String[] att : first) {
            writeAttribute(out, att[0], att[1]);
        }
        for (Object child : node.children) {
            if (child instanceof Node) {
                writeEntry(out, (Node) child);
            } else {
                out.writeByte(TEXT);
                writeString(out, (String) child);
            }
        }
        for (String[] att : last) {
            writeAttribute(out, att[0], att[1]);
        }
    }

    private static void writeAttribute(DataOutputStream out, String name, String value) throws IOException {
        out.writeByte(tagOf(name));
        if (STRINGS.indexOf(" " + name + " ") >= 0) {
            writeString(out, value);
        } else {
            writeNumber(out, number(name, value.trim()));
        }
    }

    private static int number(String name, String value) throws IOException {
        if (BOOLEANS.indexOf(" " + name + " ") >= 0 && !Character.isDigit(value.charAt(0))) {
            return "true".equals(value) ? 1 : 0;
        }
        if ("alignX".equals(name) || "alignY".equals(name) || "fontStyle".equals(name)) {
            String[] words = "alignX".equals(name) ? new String[] { "left", "middle", "right" }
              : "alignY".equals(name) ? new String[] { "top", "middle", "bottom" }
              : new String[] { "plain", "bold", "italic", "", "underlined" };
            int sum = 0;
            for (String word : value.split("\\s+")) {
                int i = java.util.Arrays.asList(words).indexOf(word);
                if (i < 0) {
                    return Integer.parseInt(value);
                }
                sum += i;
            }
            return sum;
        }
        try {
            if (value.startsWith("#")) {
                return Integer.parseInt(value.substring(1), 16);
            }
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw new IOException("attribute " + name + ": not a number: " + value);
        }
    }

    private static void writeNumber(DataOutputStream out, int n) throws IOException {
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            out.writeByte(3);
            out.writeByte(n);
        } else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            out.writeByte(4);
            out.writeShort(n);
        } else {
            out.writeByte(5);
            out.writeInt(n);
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] utf8 = s.getBytes("UTF-8");
        if (utf8.length > Short.MAX_VALUE) {
            throw new IOException("string too long for a page: " + utf8.length + " bytes");
        }
        out.writeByte(6);
        out.writeShort(utf8.length);
        out.write(utf8);
    }
}
