/*
 * Checks that appendLine ignores empty text and joins the other lines with the platform's line
 * separator, with none after the last line.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextBufferTest {

    @Test
    public void appendLineSeparatesLinesAndSkipsEmptyText() {
        TextBuffer buffer = new TextBuffer();
        buffer.appendLine("");
        assertTrue(buffer.isEmpty());
        buffer.appendLine("one");
        // An empty line in the middle adds no blank line between "one" and "two".
        buffer.appendLine("");
        buffer.appendLine("two");
        assertEquals("one" + System.lineSeparator() + "two", buffer.toString());
    }
}
