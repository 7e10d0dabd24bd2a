/*
 * Turns XML bytes into a Node tree with a pull parser, using a stack of open elements. Each start
 * tag becomes a Node that is added to the element on top of the stack and then pushed. Text events
 * build up in one buffer. Each end tag pops its Node, stores the trimmed buffer as its text and
 * returns once the root closes. Any parse error, or null data, is logged and gives an empty Node.
 */
package com.belravel.common.android.xml;

import android.util.Xml;

import com.belravel.common.android.util.DLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;

public class NodeFactory {

    /**
     * Parses an XML document into its root Node; a document that can't be parsed gives an empty
     * Node.
     */
    public static Node nodeFromBytes(byte[] data) {
        ArrayDeque<Node> open = new ArrayDeque<>();
        StringBuilder text = new StringBuilder();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the document itself.
            parser.setInput(new ByteArrayInputStream(data), null);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    Node node = new Node(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (!open.isEmpty()) {
                        open.peek().addChild(node);
                    }
                    open.push(node);
                    // The buffer is cleared at every start tag, so a parent with mixed content
                    // keeps only the text after its last child. For example, <a>x<b>y</b>z</a>
                    // gives b the text "y" and a the text "z".
                    text.setLength(0);
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    Node node = open.pop();
                    node.setText(text.toString().trim());
                    text.setLength(0);
                    if (open.isEmpty()) {
                        // The method returns as soon as the root closes, so nothing after the root
                        // element is read.
                        return node;
                    }
                }
            }
        } catch (Exception e) {
            DLog.e("Error parsing XML", e);
        }
        // This is reached when parsing fails or the document ends before a root element closes.
        return new Node();
    }
}
