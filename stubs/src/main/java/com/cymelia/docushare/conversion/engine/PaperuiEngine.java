/*
 * STAND-IN for the device-bound cover-sheet mark encoder and scan reader (outside code that can't
 * be had, not rebuilt here).
 */
package com.cymelia.docushare.conversion.engine;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.service.PaperuiService;
import com.cymelia.docushare.conversion.util.DSFormData;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * The paperui service, standing in for the device-bound one. The mark's bytes are a
 * 2-byte big-endian length and the UTF-8 text GUID1 + "\n" + GUID2 + "\n" + URL. A "scanned"
 * cover sheet is one of the PDF sheets PaperuiServer writes: the mark is read back from the
 * rectangles of page 1's content stream (a stroked frame and, one cell inside it, a filled square
 * for each 1-bit, rows from the top, high bit first), not from a raster image.
 */
public class PaperuiEngine extends UnicastRemoteObject implements PaperuiService {
    static final long serialVersionUID = 1L;

    private static DSLogger cLogger = (DSLogger) DSLogger.getInstance(PaperuiEngine.class);

    public PaperuiEngine() throws RemoteException {
        super();
    }

    /**
     * The 2-byte big-endian length, then the UTF-8 bytes of GUID1, GUID2 and URL on three lines
     * (null as an empty string).
     */
    public byte[] getEncodedGlyphData(DSFormData form) throws RemoteException {
        String text = nonNull(form.getGUID1()) + "\n" + nonNull(form.getGUID2()) + "\n" + nonNull(form.getURL());
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        if (payload.length > 0xFFFF) {
            throw new RemoteException("mark data too long: " + payload.length + " bytes");
        }
        byte[] data = new byte[payload.length + 2];
        data[0] = (byte) (payload.length >> 8);
        data[1] = (byte) payload.length;
        System.arraycopy(payload, 0, data, 2, payload.length);
        return data;
    }

    public DSFormData[] convert(DSContentElement[] inputs, ConversionRequest request) throws RemoteException {
        return convert(inputs, request, true);
    }

    /**
     * Reads the first input as a cover sheet. The one result has the sheet's GUIDs and URL and the
     * other inputs as content; or, when the first input is not a sheet, noForm and all the inputs
     * as content; or isBadForm when its mark can't be decoded. The content is left null when
     * getFormdata is false or there is none.
     */
    public DSFormData[] convert(DSContentElement[] inputs, ConversionRequest request, boolean getFormdata)
        throws RemoteException {
        DSFormData result = new DSFormData();
        byte[] mark = null;
        String name = null;
        if (inputs != null && inputs.length > 0) {
            name = inputs[0].getPreferredFileName();
            try {
                mark = readMark(inputs[0]);
            } catch (IOException e) {
                cLogger.debug("no cover sheet in " + name + ": " + e.getMessage());
            }
        }

        int first = 1;
        if (mark == null) {
            result.setNoForm(true);
            first = 0;
        } else {
            String error = decodeMark(mark, result);
            if (error != null) {
                result.setIsBadForm(true);
                result.setHasError(true);
                result.setErrorMessages("bad cover sheet mark in " + name + ": " + error);
            }
        }
        if (getFormdata && inputs != null && inputs.length > first) {
            result.setContent(Arrays.copyOfRange(inputs, first, inputs.length));
        }
        return new DSFormData[] { result };
    }

    public boolean isPaperuiServiceAlive() throws RemoteException {
        return true;
    }

    /**
     * The bits of the mark on page 1 of the PDF input as bytes, or null when it has none. Throws
     * IOException when the input is not a PDF.
     */
    private byte[] readMark(DSContentElement input) throws IOException {
        String path = input.getLocalFileName();
        if (path != null) {
            try (PDDocument doc = PDDocument.load(new File(path))) {
                return readMark(doc);
            }
        }
        input.open();
        try (PDDocument doc = PDDocument.load(input)) {
            return readMark(doc);
        } finally {
            input.close(false);
        }
    }

    private byte[] readMark(PDDocument doc) throws IOException {
        if (doc.getNumberOfPages() == 0) return null;

        // the rectangles painted by page 1: filled ones and stroked ones
        List<float[]> filled = new ArrayList<float[]>();
        List<float[]> stroked = new ArrayList<float[]>();
        List<float[]> path = new ArrayList<float[]>();
        List<Object> operands = new ArrayList<Object>();
        PDFStreamParser parser = new PDFStreamParser(doc.getPage(0));
        for (Object token = parser.parseNextToken(); token != null; token = parser.parseNextToken()) {
            if (!(token instanceof Operator)) {
                operands.add(token);
                continue;
            }
            String op = ((Operator) token).getName();
            if (op.equals("re")) {
                float[] r = toRect(operands);
                if (r != null) path.add(r);
            } else if (op.equals("f") || op.equals("F") || op.equals("f*")) {
                filled.addAll(path);
                path.clear();
            } else if (op.equals("S") || op.equals("s")) {
                stroked.addAll(path);
                path.clear();
            } else if (op.equals("B") || op.equals("B*") || op.equals("b") || op.equals("b*")) {
                filled.addAll(path);
                stroked.addAll(path);
                path.clear();
            } else if (op.equals("n")) {
                path.clear();
            }
            operands.clear();
        }

        // the frame with the most squares inside is the mark's
        byte[] best = null;
        int bestCount = 0;
        for (float[] frame : stroked) {
            List<float[]> cells = new ArrayList<float[]>();
            for (float[] r : filled) {
                if (Math.abs(r[2] - r[3]) <= r[2] * 0.05f && r[2] > 0 && inside(r, frame)) cells.add(r);
            }
            if (cells.size() <= bestCount) continue;
            byte[] data = readGrid(frame, cells);
            if (data != null) {
                best = data;
                bestCount = cells.size();
            }
        }
        return best;
    }

    /**
     * The bits of the squares in the frame: the cell is the side of the first square, the grid
     * starts one cell inside the frame and is read left to right, top row first. Null when the
     * frame is too small for a grid.
     */
    private static byte[] readGrid(float[] frame, List<float[]> cells) {
        float cell = cells.get(0)[2];
        int columns = Math.round(frame[2] / cell) - 2;
        int rows = Math.round(frame[3] / cell) - 2;
        if (columns < 1 || rows < 1) return null;
        float left = frame[0] + cell;
        float top = frame[1] + frame[3] - cell;

        byte[] data = new byte[(columns * rows + 7) / 8];
        for (float[] r : cells) {
            if (Math.abs(r[2] - cell) > cell * 0.05f) continue;
            int column = Math.round((r[0] - left) / cell);
            int row = Math.round((top - (r[1] + r[3])) / cell);
            if (column < 0 || column >= columns || row < 0 || row >= rows) continue;
            int bit = row * columns + column;
            data[bit / 8] |= (byte) (0x80 >> (bit % 8));
        }
        return data;
    }

    /**
     * Fills the GUIDs and URL of form from the mark's bytes; returns what is wrong with them, or
     * null.
     */
    private static String decodeMark(byte[] mark, DSFormData form) {
        if (mark.length < 2) return "no length";
        int length = ((mark[0] & 0xFF) << 8) | (mark[1] & 0xFF);
        if (length > mark.length - 2) return "bad length " + length;
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(mark, 2, length)).toString();
        } catch (CharacterCodingException e) {
            return "not UTF-8";
        }
        String[] lines = text.split("\n", -1);
        if (lines.length != 3) return lines.length + " lines instead of 3";
        form.setGUID1(lines[0]);
        form.setGUID2(lines[1]);
        form.setURL(lines[2]);
        return null;
    }

    /**
     * The rectangle x, y, width, height of the operands of "re", with a positive width and height;
     * null when they are not four numbers.
     */
    private static float[] toRect(List<Object> operands) {
        if (operands.size() != 4) return null;
        float[] r = new float[4];
        for (int i = 0; i < 4; i++) {
            if (!(operands.get(i) instanceof COSNumber)) return null;
            r[i] = ((COSNumber) operands.get(i)).floatValue();
        }
        if (r[2] < 0) {
            r[0] += r[2];
            r[2] = -r[2];
        }
        if (r[3] < 0) {
            r[1] += r[3];
            r[3] = -r[3];
        }
        return r;
    }

    /**
     * Whether r lies within frame, give or take a quarter of r's side.
     */
    private static boolean inside(float[] r, float[] frame) {
        float e = r[2] / 4;
        return r[0] >= frame[0] - e && r[1] >= frame[1] - e
            && r[0] + r[2] <= frame[0] + frame[2] + e && r[1] + r[3] <= frame[1] + frame[3] + e;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
