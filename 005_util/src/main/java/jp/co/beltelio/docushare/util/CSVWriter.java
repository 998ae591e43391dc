/*
 * Writes CSV rows to a character stream through a BufferedWriter and quotes only the fields that
 * need it. firstColumn tracks whether a comma must go before the next field, and printNewLine
 * resets it after ending the row with the platform line separator. Output stays in the buffer
 * until flush or close.
 */
package jp.co.beltelio.docushare.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class CSVWriter {
	public static final char separatorChar = ',';
	public static final char quoteChar = '"';
	
	public static final String lineSeparator =
		System.getProperty("line.separator");

	private final Writer writer;
	/**
	 * True until the current row has its first field, so commas go only between fields and never
	 * before the first.
	 */
	private boolean firstColumn;
    
    public CSVWriter(Writer writer) throws IOException {
        if (writer == null) throw new NullPointerException();
        if (writer instanceof BufferedWriter)
            this.writer = (BufferedWriter)writer;
        else
            this.writer = new BufferedWriter(writer);
        firstColumn = true;
    }

    /**
     * A null field is written as empty. A field that contains a comma, quote, CR or LF is wrapped
     * in quotes with each inner quote doubled, so a"b,c is written as "a""b,c", the form
     * CSVReader's quoted branch reads back. Any other field is written unchanged.
     */
    public void printColumn(String column) throws IOException {
        if (column == null) column = new String();
        int len = column.length();
        boolean needQuote = false;
        quoteLoop: for (int i = 0; i < len; i++) {
            switch (column.charAt(i)) {
                case separatorChar:
                case quoteChar:
                case '\r':
                case '\n':
                    needQuote = true;
                    break quoteLoop;
            }
        }
        if (needQuote) {
            StringWriter swriter = new StringWriter();
            swriter.write(quoteChar);
            for (int i = 0; i < len; i++) {
                char c = column.charAt(i);
                switch (c) {
                    case quoteChar:
                        swriter.write(quoteChar);
                        swriter.write(quoteChar);
                        break;
                    default:
                        swriter.write(c);
                        break;
                }
            }
            swriter.write(quoteChar);
            column = swriter.toString();
        }
        if (firstColumn)
            firstColumn = false;
        else
	    writer.write(separatorChar);
	writer.write(column);
    }

    public void printNewLine() throws IOException {
        writer.write(lineSeparator);
    	firstColumn = true;
    }

    public void flush() throws IOException {
        writer.flush();
    }
    
    public void close() throws IOException {
        writer.close();
    }    

    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }
}
