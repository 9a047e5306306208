/*
 * Accumulates text, joining lines with the platform line separator.
 */
package app.util;

public class TextBuffer {

    private StringBuilder buffer;

    public TextBuffer() {
        buffer = new StringBuilder();
    }

    public void append(String text) {
        buffer.append(text);
    }

    /**
     * Empty text is dropped, and a separator goes only between lines: appending "a", "" and "b"
     * gives "a", separator, "b". Null text throws.
     */
    public void appendLine(String text) {
        if(text.isEmpty()) {
            return;
        }
        if(buffer.length() > 0) {
            buffer.append(System.getProperty("line.separator"));
        }
        append(text);
    }

    public boolean isEmpty() {
        return buffer.length() <= 0;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
