package com.cymelia.docushare.conversion;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.service.PaperuiService;
import com.cymelia.docushare.conversion.util.DSFormData;
import com.cymelia.docushare.conversion.util.DSFormInfo;
import com.cymelia.docushare.conversion.util.DSFormMetadataInfo;
import com.cymelia.docushare.conversion.util.DSFormXML;
import com.cymelia.docushare.conversion.util.DSGuidGenerator;
import com.cymelia.docushare.conversion.util.DSPDFFile;
import com.cymelia.docushare.conversion.util.DSPDFFonts;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.GlyphScanUtil;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.jdom.Document;

/**
 * Makes cover sheets and reads scanned ones. A cover sheet is a one-page PDF with the form's
 * title, texts, properties and images, and a mark carrying the destination, the user and the URL
 * (see DSGuidGenerator). The mark's bytes come from the paperui service, which also reads the
 * scanned sheets back. Text is set in the standard PDF fonts, so characters they can't show are
 * printed as '?'.
 */
public class PaperuiServer {
    private static DSLogger cLogger = (DSLogger) DSLogger.getInstance(PaperuiServer.class);

    private static final float MARGIN = 50;
    private static final float TITLE_SIZE = 24;
    private static final float SUBTITLE_SIZE = 16;
    private static final float BODY_SIZE = 12;
    private static final float SMALL_SIZE = 9;
    private static final float LEADING = 1.3f;
    private static final float GAP = 12;
    private static final float IMAGE_HEIGHT = 72;

    /**
     * The side of one bit of the mark in points; smaller when the mark would take more than a
     * quarter of the page.
     */
    private static final float MARK_CELL = 3;

    public PaperuiServer() {
    }

    /**
     * Writes the cover sheet of info to a temporary PDF file. The sheet files into info's
     * destination handle for info's user (the session's user when info has none).
     */
    public DSContentElement createCoverSheet(DSSession s, DSFormInfo info) throws DSException {
        return writeCoverSheet(s, info, false);
    }

    /**
     * The cover sheet of a form XML document; a form that can't be read throws DSException 2001.
     */
    public DSContentElement createCoverSheet(DSSession s, Document form) throws DSException {
        return writeCoverSheet(s, readForm(s, form), false);
    }

    /**
     * The same sheet as createCoverSheet, made to open the print dialog when it is opened.
     */
    public DSContentElement printCoverSheet(DSSession s, Document form) throws DSException {
        return writeCoverSheet(s, readForm(s, form), true);
    }

    /**
     * Reads scanned files through the paperui service: one result per cover sheet found, or one
     * without a form.
     */
    public DSFormData[] convert(DSContentElement[] inputs, ConversionRequest request) throws DSException {
        try {
            return getService().convert(inputs, request);
        } catch (RemoteException e) {
            throw new DSException(2000, "paperui service hasn't started", e);
        }
    }

    private PaperuiService getService() throws DSException {
        PaperuiService service;
        try {
            service = (PaperuiService) DSConnect.connect("paperui", 0);
        } catch (RemoteException e) {
            throw new DSException(2000, "paperui service hasn't started", e);
        }
        if (service == null) {
            throw new DSException(2000, "paperui service hasn't started");
        }
        return service;
    }

    private DSFormInfo readForm(DSSession s, Document form) throws DSException {
        DSFormInfo info = new DSFormXML().convertToDSFormInfo(s, form);
        if (info == null) {
            throw new DSException(2001, "bad form xml");
        }
        return info;
    }

    /**
     * The bytes of the mark: GUID1 with the destination, its validation token and the flags, GUID2
     * with the user, and the URL, encoded by the paperui service.
     */
    private byte[] getMarkData(DSSession s, DSFormInfo info) throws DSException {
        DSHandle dest;
        try {
            dest = new DSHandle(info.getHandle());
        } catch (RuntimeException e) {
            throw new DSException(2001, "bad destination handle " + info.getHandle());
        }
        String className = info.getOrignalClassName() != null ? info.getOrignalClassName() : dest.getClassName();
        String user = info.getUserID();
        if (user == null && s instanceof DSSessionImpl && ((DSSessionImpl) s).getLoginPrincipalHandle() != null) {
            user = ((DSSessionImpl) s).getLoginPrincipalHandle().toString();
        }

        DSGuidGenerator generator = new DSGuidGenerator();
        String guid1 = generator.encodeGUID1(dest.toString(),
            GlyphScanUtil.getScanCoversheetValidationToken(s, dest),
            s.isTypeOf(className, "Document"), info.getCreateDraft());
        String guid2 = generator.encodeGUID2(user);
        try {
            return getService().getEncodedGlyphData(new DSFormData(guid1, guid2, info.getFormURL()));
        } catch (RemoteException e) {
            throw new DSException(2000, "paperui service hasn't started", e);
        }
    }

    private DSContentElement writeCoverSheet(DSSession s, DSFormInfo info, boolean print) throws DSException {
        byte[] mark = getMarkData(s, info);
        DSFormMetadataInfo meta = info.getMetaData();
        DSPDFFile pdf = new DSPDFFile();

        // the form's font family and face, else the language's font; the standard fonts stand in
        // for the CJK ones
        String family = meta != null && meta.getFontname() != null ? meta.getFontname() : pdf.getDefaultFont(info.getLanguage());
        String face = meta != null && meta.getStyle() != null ? meta.getStyle().toLowerCase(Locale.ENGLISH) : "";
        PDType1Font titleFont = getFont(family, true, false);
        PDType1Font plainFont = getFont(family, false, false);
        PDType1Font bodyFont = getFont(family, face.indexOf("bold") >= 0,
            face.indexOf("italic") >= 0 || face.indexOf("oblique") >= 0);
        float bodySize = meta != null && meta.getFontsize() > 0 ? meta.getFontsize() : BODY_SIZE;

        PDRectangle box = info.getWidth() > 0 && info.getHeight() > 0
            ? new PDRectangle(info.getWidth(), info.getHeight()) : PDRectangle.A4;
        float margin = Math.min(MARGIN, Math.min(box.getWidth(), box.getHeight()) / 12);

        File file = null;
        try (PDDocument doc = new PDDocument()) {
            file = File.createTempFile("coversheet", ".pdf");
            PDPage page = new PDPage(box);
            doc.addPage(page);
            setDocumentInfo(doc, pdf, info);

            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                Sheet sheet = new Sheet(cs, margin, box.getWidth() - margin, box.getHeight() - margin);

                // from the bottom up: the URL, then the mark
                float y = margin;
                if (info.getFormURL() != null) {
                    sheet.center(info.getFormURL(), plainFont, SMALL_SIZE, y);
                    y += SMALL_SIZE * LEADING + GAP / 2;
                }
                if (mark != null && mark.length > 0) {
                    y += drawMark(cs, mark, margin, box.getWidth() - margin, y, (box.getHeight() - 2 * margin) / 4) + GAP;
                } else {
                    cLogger.warn("paperui service gave no mark data for " + info.getHandle());
                }
                sheet.bottom = y;

                // from the top down
                if (info.getTitle() != null) sheet.centered(info.getTitle(), titleFont, TITLE_SIZE);
                if (info.getSubTitle() != null) sheet.centered(info.getSubTitle(), plainFont, SUBTITLE_SIZE);
                sheet.centered(getUserLine(info), plainFont, SMALL_SIZE);
                sheet.gap(GAP);
                if (meta != null) sheet.images(doc, meta.getImages());
                if (info.getInstruction() != null) {
                    sheet.paragraph(info.getInstruction(), bodyFont, bodySize, 0);
                    sheet.gap(GAP);
                }
                if (meta != null) {
                    sheet.gap(meta.getTextYoffset());
                    for (String text : meta.getTexts()) {
                        sheet.paragraph(text, bodyFont, bodySize, meta.getTextXoffset());
                    }
                    sheet.gap(GAP + meta.getYoffset());
                    for (String[] property : meta.getProperties()) {
                        String line = property[0] + ": " + (property[1] == null ? "" : property[1].trim());
                        sheet.paragraph(line, bodyFont, bodySize, meta.getXoffset());
                    }
                }
                if (sheet.full) cLogger.warn("cover sheet of " + info.getHandle() + " cut short: the page is full");
            }

            if (print) {
                doc.getDocumentCatalog().setOpenAction(new PDActionJavaScript("this.print({bUI: true});"));
            }
            doc.save(file);
        } catch (IOException e) {
            if (file != null) file.delete();
            throw new DSException("Can't write the cover sheet: " + e.getMessage(), e);
        }
        cLogger.info("cover sheet for " + info.getHandle() + " written to " + file.getPath());
        return new FileContentElement(file.getPath(), true);
    }

    /**
     * Fills the PDF document information from DSPDFFile's table, with the title, subject and
     * author of the form.
     */
    private void setDocumentInfo(PDDocument doc, DSPDFFile pdf, DSFormInfo info) {
        if (info.getTitle() != null) pdf.addInfo("Title", info.getTitle());
        if (info.getSubTitle() != null) pdf.addInfo("Subject", info.getSubTitle());
        if (info.getUsername() != null) pdf.addInfo("Author", info.getUsername());

        PDDocumentInformation docInfo = doc.getDocumentInformation();
        Hashtable table = pdf.getInfo();
        for (int i = 0; i < pdf.InfoKey.length; i++) {
            Object value = table.get(pdf.InfoKey[i].toLowerCase());
            if (value instanceof String) docInfo.setCustomMetadataValue(pdf.InfoKey[i], (String) value);
        }
        Calendar now = Calendar.getInstance();
        docInfo.setCreationDate(now);
        docInfo.setModificationDate(now);
    }

    /**
     * The user name and today's date in the form's date format (the language's medium date, which
     * the standard fonts can show for most languages, when it has none or a bad one).
     */
    private String getUserLine(DSFormInfo info) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, info.getLanguage());
        if (info.getDateFormat() != null) {
            try {
                format = new SimpleDateFormat(info.getDateFormat(), info.getLanguage());
            } catch (IllegalArgumentException e) {
                cLogger.warn("bad date format " + info.getDateFormat());
            }
        }
        String date = format.format(new Date());
        return info.getUsername() == null ? date : info.getUsername() + "    " + date;
    }

    /**
     * Draws the bytes as rows of squares, one per bit from the high bit on, black for 1, centered
     * between left and right with its bottom at y, inside a thin frame one square away. Returns the
     * height taken.
     */
    private float drawMark(PDPageContentStream cs, byte[] data, float left, float right, float y, float maxHeight)
        throws IOException {
        int bits = data.length * 8;
        float width = right - left;
        float cell = MARK_CELL;
        int columns;
        int rows;
        while (true) {
            columns = Math.min(bits, Math.max(8, (int) (width / cell - 2) / 8 * 8));
            rows = (bits + columns - 1) / columns;
            if ((rows + 2) * cell <= maxHeight || cell <= 0.5f) break;
            cell *= 0.9f;
        }
        float x0 = left + (width - columns * cell) / 2;
        float top = y + (rows + 1) * cell;

        cs.setNonStrokingColor(0f);
        boolean black = false;
        for (int i = 0; i < bits; i++) {
            if ((data[i / 8] & (0x80 >> (i % 8))) != 0) {
                cs.addRect(x0 + (i % columns) * cell, top - (i / columns + 1) * cell, cell, cell);
                black = true;
            }
        }
        if (black) cs.fill();

        cs.setStrokingColor(0f);
        cs.setLineWidth(0.5f);
        cs.addRect(x0 - cell, y, (columns + 2) * cell, (rows + 2) * cell);
        cs.stroke();
        return (rows + 2) * cell;
    }

    /**
     * The standard font of the family: Courier, Times, or else Helvetica.
     */
    private static PDType1Font getFont(String family, boolean bold, boolean italic) {
        String name = family == null ? "" : family.toLowerCase(Locale.ENGLISH);
        if (name.startsWith("courier")) {
            if (bold) return italic ? PDType1Font.COURIER_BOLD_OBLIQUE : PDType1Font.COURIER_BOLD;
            return italic ? PDType1Font.COURIER_OBLIQUE : PDType1Font.COURIER;
        }
        if (name.startsWith("times")) {
            if (bold) return italic ? PDType1Font.TIMES_BOLD_ITALIC : PDType1Font.TIMES_BOLD;
            return italic ? PDType1Font.TIMES_ITALIC : PDType1Font.TIMES_ROMAN;
        }
        if (bold) return italic ? PDType1Font.HELVETICA_BOLD_OBLIQUE : PDType1Font.HELVETICA_BOLD;
        return italic ? PDType1Font.HELVETICA_OBLIQUE : PDType1Font.HELVETICA;
    }

    /**
     * The text with white space as plain spaces and each character the font can't encode as '?'.
     */
    private static String encodable(PDType1Font font, String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int c = text.codePointAt(i);
            String ch = Character.isWhitespace(c) ? " " : new String(Character.toChars(c));
            try {
                font.encode(ch);
                sb.append(ch);
            } catch (Exception e) {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    private static float width(PDType1Font font, float size, String text) {
        return DSPDFFonts.getStringWidth(font.getName(), size, text);
    }

    /**
     * The page being written from the top down; lines that would reach below bottom are left out
     * and mark the sheet full.
     */
    private static class Sheet {
        private final PDPageContentStream cs;
        private final float left;
        private final float right;
        private float y;
        private float bottom;
        private boolean full = false;

        private Sheet(PDPageContentStream cs, float left, float right, float top) {
            this.cs = cs;
            this.left = left;
            this.right = right;
            this.y = top;
            this.bottom = 0;
        }

        private void gap(float height) {
            y -= height;
        }

        private void show(String text, PDType1Font font, float size, float x, float baseline) throws IOException {
            cs.beginText();
            cs.setFont(font, size);
            cs.newLineAtOffset(x, baseline);
            cs.showText(text);
            cs.endText();
        }

        /**
         * One line centered at the baseline, whatever the space left, made smaller when it is
         * wider than the page.
         */
        private void center(String text, PDType1Font font, float size, float baseline) throws IOException {
            String line = encodable(font, text).trim();
            float w = width(font, size, line);
            if (w > right - left) {
                size = size * (right - left) / w;
                w = right - left;
            }
            show(line, font, size, (left + right - w) / 2, baseline);
        }

        /**
         * The text wrapped and each line centered, below what was written.
         */
        private void centered(String text, PDType1Font font, float size) throws IOException {
            for (String line : wrap(text, font, size, right - left)) {
                if (!nextLine(size)) return;
                show(line, font, size, Math.max(left, (left + right - width(font, size, line)) / 2), y);
            }
        }

        /**
         * The text wrapped from xoffset right of the margin, below what was written.
         */
        private void paragraph(String text, PDType1Font font, float size, float xoffset) throws IOException {
            float x = Math.max(left, Math.min(left + xoffset, right - 72));
            for (String line : wrap(text, font, size, right - x)) {
                if (!nextLine(size)) return;
                show(line, font, size, x, y);
            }
        }

        private boolean nextLine(float size) {
            if (y - size * LEADING < bottom) {
                full = true;
                return false;
            }
            y -= size * LEADING;
            return true;
        }

        /**
         * The image files in a row, as many rows as needed, each at most IMAGE_HEIGHT high.
         */
        private void images(PDDocument doc, List<DSContentElement> images) {
            float x = left;
            float rowHeight = 0;
            for (DSContentElement image : images) {
                String path = image.getLocalFileName();
                if (path == null || !new File(path).isFile()) {
                    cLogger.warn("no image file " + path);
                    continue;
                }
                try {
                    PDImageXObject img = PDImageXObject.createFromFile(path, doc);
                    float h = Math.min(IMAGE_HEIGHT, img.getHeight());
                    float w = img.getWidth() * h / img.getHeight();
                    if (w > right - left) {
                        h = h * (right - left) / w;
                        w = right - left;
                    }
                    if (x > left && x + w > right) {
                        y -= rowHeight + GAP / 2;
                        x = left;
                        rowHeight = 0;
                    }
                    if (y - h < bottom) {
                        full = true;
                        break;
                    }
                    cs.drawImage(img, x, y - h, w, h);
                    x += w + GAP;
                    rowHeight = Math.max(rowHeight, h);
                } catch (IOException e) {
                    cLogger.warn("can't draw image " + path + ": " + e.getMessage());
                }
            }
            if (rowHeight > 0) y -= rowHeight + GAP;
        }

        /**
         * The text's lines: its own line breaks, then breaks between words to fit width, and
         * within a word longer than width.
         */
        private static List<String> wrap(String text, PDType1Font font, float size, float width) {
            List<String> lines = new ArrayList<String>();
            String[] paragraphs = text.trim().split("\r\n|\r|\n", -1);
            for (int p = 0; p < paragraphs.length; p++) {
                String line = "";
                String[] words = encodable(font, paragraphs[p]).trim().split(" +");
                for (int i = 0; i < words.length; i++) {
                    String next = line.length() == 0 ? words[i] : line + " " + words[i];
                    if (line.length() > 0 && width(font, size, next) > width) {
                        lines.add(line);
                        next = words[i];
                    }
                    while (next.length() > 1 && width(font, size, next) > width) {
                        int n = next.length() - 1;
                        while (n > 1 && width(font, size, next.substring(0, n)) > width) n--;
                        lines.add(next.substring(0, n));
                        next = next.substring(n);
                    }
                    line = next;
                }
                lines.add(line);
            }
            return lines;
        }
    }
}
