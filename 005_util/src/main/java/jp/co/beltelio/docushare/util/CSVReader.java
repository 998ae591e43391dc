/*
 * Parses comma-separated text from a character stream one field at a time. Double quotes let a
 * field hold commas, line breaks and doubled quotes. The reader keeps one character of lookahead
 * in nextChar and one parsed field ahead in nextColumn, and lastColumn marks that the buffered
 * field ended its row. Callers call nextRow to open a row and then drain it with hasNextColumn and
 * nextColumn. For input a,b\nc that gives nextRow, "a", "b", hasNextColumn false, nextRow, "c".
 */
package jp.co.beltelio.docushare.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.NoSuchElementException;

public class CSVReader {
	public static final char separatorChar = ',';
	public static final char quoteChar = '"';

    private final Reader reader;
    // one character of lookahead, -1 at end of input
    private int nextChar;
    private boolean lastColumn;
    private String nextColumn;
    
    public CSVReader(Reader reader) throws IOException {
        if (reader == null) throw new NullPointerException();
        if (reader instanceof BufferedReader)
            this.reader = (BufferedReader)reader;
        else
            this.reader = new BufferedReader(reader);
        // Primes the lookahead so hasNextRow can answer before any field is read; lastColumn true
        // with nextColumn null means no row is open yet.
        nextChar = reader.read();
        lastColumn = true;
        nextColumn = null;
    }
    
    public boolean hasNextColumn() {
    	return nextColumn != null;
    }
    
    /**
     * Hands out the buffered field and reads the following one only if the handed-out field did
     * not end its row, so after the row's last field nextColumn stays null until nextRow.
     */
    public String nextColumn() throws IOException {
        if (nextColumn == null) throw new NoSuchElementException("No more column");
        String column = nextColumn;
        nextColumn = lastColumn ? null : readColumn();
        return column;
    }

    public boolean hasNextRow() {
    	return !atEnd();
    }
    
    public void nextRow() throws IOException {
        if (atEnd()) throw new NoSuchElementException("No more row");
        // The current row must be fully drained first, or its remaining fields would be taken as
        // the start of the next row.
        if (nextColumn != null) throw new IOException("more columns remain");
        // Cleared before readColumn, which sets it again if the row's first field already ends the
        // row.
        lastColumn = false;
        nextColumn = readColumn();
    }
    
    public void close() throws IOException {
        reader.close();
    }
    
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns the lookahead and refills it; once it is -1 the reader is not read again, so
     * repeated calls keep returning -1.
     */
    private int nextChar() throws IOException {
        int c = nextChar;
        if (c >= 0) {
            nextChar = reader.read();
        }
        return c;
    }

    private boolean atEnd() {
        return nextChar == -1;
    }

    private int peekChar() {
        return nextChar;
    }
    
    /**
     * Reads one field and consumes the separator or line break after it. A line break sets
     * lastColumn, and "\r\n" or a lone "\r" counts as one break. End of input after a field sets
     * lastColumn too, so end of input right after a comma gives a trailing empty field.
     */
    private String readColumn() throws IOException {
        int c = nextChar();
        StringWriter writer;
        switch (c) {
        case -1:
            lastColumn = true;
            return new String();
        case '\n':
            lastColumn = true;
            return new String();
        case '\r':
            // Swallowing the '\n' of "\r\n" keeps it from being read later as an extra empty row.
            if (peekChar() == '\n') nextChar();
            lastColumn = true;
            return new String();
        // Quoted field: characters, line breaks included, are copied as they are until a quote;
        // the character after that quote decides the outcome, so "x""y" yields x"y and "a,b",
        // yields a,b.
        case '"':
            writer = new StringWriter();
            while ((c = nextChar()) != -1) {
                switch (c) {
                case '"':
                    switch (peekChar()) {
                    case -1:
                        lastColumn = true;
                        return writer.toString();
                    case '\n':
                        nextChar();
                        lastColumn = true;
                        return writer.toString();
                    case '\r':
                        nextChar();
                        if (peekChar() == '\n') nextChar();
                        lastColumn = true;
                        return writer.toString();
                    case '"':
                        nextChar();
                        writer.write('"');
                        break;
                    case ',':
                        nextChar();
                        return writer.toString();
                    default:
                        // After a closing quote only a comma, a line break, end of input or a
                        // second quote may follow, so "ab"c is rejected.
                        throw new IOException("invalid CSV format: " + peekChar());
                    }
                    break;
                default:
                    writer.write(c);
                    break;
                }
            }
            // End of input inside an open quote returns what was collected so far as the row's
            // last field.
            lastColumn = true;
            return writer.toString();
        case ',':
            // Empty field between two commas; lastColumn stays false, so the row continues.
            return new String();
        // Unquoted field: a quote after its first character is kept literally, so a"b yields a"b.
        default:
            writer = new StringWriter();
            writer.write(c);
            while ((c = nextChar()) != -1) {
                switch (c) {
                    case '\n':
                        lastColumn = true;
                        return writer.toString();
                    case '\r':
                        if (peekChar() == '\n') nextChar();
                        lastColumn = true;
                        return writer.toString();
                    case ',':
                        return writer.toString();
                    default:
                        writer.write(c);
                        break;
                }
            }
            lastColumn = true;
            return writer.toString();
        }
    }
}
