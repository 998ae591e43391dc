/*
 * Drives CSVReader and CSVWriter through a pull-style loop, checking quoting, escaped quotes,
 * line-end variants, embedded line breaks, trailing commas and malformed input.
 */
package jp.co.beltelio.docushare.util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CSVTest {

    /**
     * Collects every row as a list of fields. Each row's columns are drained with nextColumn
     * before nextRow is called again, because the last test shows that nextRow throws otherwise.
     */
    static List<List<String>> read(String text) throws IOException {
        CSVReader reader = new CSVReader(new StringReader(text));
        List<List<String>> rows = new ArrayList<>();
        while (reader.hasNextRow()) {
            reader.nextRow();
            List<String> row = new ArrayList<>();
            while (reader.hasNextColumn()) row.add(reader.nextColumn());
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void readsQuotedRecordsAndWritesThemBack() throws IOException {
        // "x,""y""" is quoted, so its comma stays and each doubled quote becomes one, giving
        // x,"y". CRLF ends the row, and q forms a second row with no line end.
        List<List<String>> rows = read("\"x,\"\"y\"\"\",z\r\nq");
        assertEquals(Arrays.asList(Arrays.asList("x,\"y\"", "z"), Arrays.asList("q")), rows);

        StringWriter out = new StringWriter();
        CSVWriter writer = new CSVWriter(out);
        for (List<String> row : rows) {
            for (String field : row) writer.printColumn(field);
            writer.printNewLine();
        }
        // A null field is written as empty and a value holding a line break is quoted. Rows end
        // with CSVWriter.lineSeparator, and the last row has none because printNewLine is not
        // called after it.
        writer.printColumn(null);
        writer.printColumn("a\nb");
        writer.flush();
        String sep = CSVWriter.lineSeparator;
        assertEquals("\"x,\"\"y\"\"\",z" + sep + "q" + sep + ",\"a\nb\"", out.toString());
    }

    @Test
    public void lineEndsAndEmptyFields() throws IOException {
        List<List<String>> expected = Arrays.asList(Arrays.asList("a", "", "b"), Arrays.asList("c"));
        // LF, CRLF and a bare CR all end a row, and a line end at the very end of the input adds
        // no empty row.
        assertEquals(expected, read("a,,b\nc"));
        assertEquals(expected, read("a,,b\r\nc\n"));
        assertEquals(expected, read("a,,b\rc\r"));
        // quoted fields may hold line breaks
        assertEquals(Arrays.asList(Arrays.asList("l1\r\nl2", "e")), read("\"l1\r\nl2\",\"e\""));
        // a trailing comma gives an empty last field, with or without a line end after it
        assertEquals(Arrays.asList(Arrays.asList("a", "b", "")), read("a,b,\n"));
        assertEquals(Arrays.asList(Arrays.asList("a", "b", "")), read("a,b,"));
        assertEquals(Arrays.asList(Arrays.asList("a", "")), read("\"a\","));
    }

    @Test
    public void badQuotingAndUndrainedRowsAreRefused() throws IOException {
        try {
            // Text after a closing quote within the same field is refused with IOException.
            read("\"a\"b,c");
            fail();
        } catch (IOException expected) {
        }
        CSVReader reader = new CSVReader(new StringReader("a,b\nc"));
        // Only the first of the row's two columns is read before nextRow.
        reader.nextRow();
        reader.nextColumn();
        try {
            reader.nextRow();
            fail();
        } catch (IOException expected) {
        }
    }
}
