/*
 * Converts over RMI with two fixed converters, both from text/plain. text2html puts the UTF-8
 * text, with &, < and > escaped, in a pre element of an HTML page, and text2pdf sets it in Courier
 * on A4 pages with PDFBox. Each input is read whole into memory. Each result is a new file in its
 * own new temporary directory, named as the input with its last extension, if any, replaced by
 * .html or .pdf. The lookup methods all read the one CONVERTERS table of name, target MIME type
 * and friendly name. estimate gives the count of convert calls under way that passed the type
 * check, kept under the object's lock.
 */
package com.cymelia.docushare.conversion.engine;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.conversion.ConversionRenditionType;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.service.ConversionService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * STAND-IN for the conversion engine behind the "conversion" service. It has two converters,
 * both from plain text: "text2html" writes the text as an HTML page, "text2pdf" sets it in a PDF
 * (with Apache PDFBox). Results are temporary files on this machine.
 */
public class ConversionEngine extends UnicastRemoteObject implements ConversionService
{
    private static final String TEXT = "text/plain";
    private static final String[][] CONVERTERS = {
        { "text2html", "text/html", "Text to HTML" },
        { "text2pdf", "application/pdf", "Text to PDF" } };

    private int running = 0;

    public ConversionEngine() throws RemoteException
    {
    }

    public String[] getConvertorNames()
    {
        return getConvertorNames(null);
    }

    /**
     * The converters that make the MIME type, or all of them for null.
     */
    public String[] getConvertorNames(String dstMime)
    {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < CONVERTERS.length; i++) {
            if (dstMime == null || CONVERTERS[i][1].equals(dstMime)) names.add(CONVERTERS[i][0]);
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Every converter here is of the category "document".
     */
    public String[] getConvertorNames(String dstMime, String category)
    {
        return category == null || category.equals("document") ? getConvertorNames(dstMime) : new String[0];
    }

    public String getFriendlyConvertorName(String convertorName, Locale l)
    {
        for (int i = 0; i < CONVERTERS.length; i++) {
            if (CONVERTERS[i][0].equals(convertorName)) return CONVERTERS[i][2];
        }
        return convertorName;
    }

    /**
     * How many conversions are running now.
     */
    public synchronized long estimate()
    {
        return running;
    }

    public String ping()
    {
        return "conversion engine ready";
    }

    public String[] getSourceMIMETypes()
    {
        return new String[] { TEXT };
    }

    public String[] getTargetMIMETypes(String src)
    {
        return TEXT.equals(src) ? new String[] { "text/html", "application/pdf" } : new String[0];
    }

    public String[] getNamedTargetMIMETypes(String converterName)
    {
        for (int i = 0; i < CONVERTERS.length; i++) {
            if (CONVERTERS[i][0].equals(converterName)) return new String[] { CONVERTERS[i][1] };
        }
        return new String[0];
    }

    public ConversionRenditionType[] getNamedTargetRenditionTypes(String converterName)
    {
        String[] types = getNamedTargetMIMETypes(converterName);
        ConversionRenditionType[] r = new ConversionRenditionType[types.length];
        for (int i = 0; i < types.length; i++) r[i] = new ConversionRenditionType(types[i], null, new Properties());
        return r;
    }

    public boolean canAccept(String source, String target)
    {
        for (String t : getTargetMIMETypes(source)) if (t.equals(target)) return true;
        return false;
    }

    public boolean canAccept(ConversionRequest request)
    {
        return canAccept(request.getSourceRenditionType(), request.getTargetRenditionType());
    }

    public DSContentElement[] convert(DSContentElement[] inputs, ConversionRequest request, Properties p)
        throws RemoteException
    {
        return convert(inputs, request.getSourceRenditionType(), request.getTargetRenditionType(), p);
    }

    public DSContentElement[] convert(DSContentElement[] inputs, String sourceType, String destType, Properties p)
        throws RemoteException
    {
        if (!canAccept(sourceType, destType)) {
            throw new RemoteException("No converter from " + sourceType + " to " + destType);
        }
        synchronized (this) {
            running++;
        }
        try {
            DSContentElement[] out = new DSContentElement[inputs.length];
            for (int i = 0; i < inputs.length; i++) {
                String text = read(inputs[i]);
                String base = inputs[i].getPreferredFileName().replaceFirst("\\.[^.]*$", "");
                File dir = Files.createTempDirectory("converted").toFile();
                File f;
                if (destType.equals("text/html")) {
                    f = new File(dir, base + ".html");
                    Files.write(f.toPath(), html(base, text).getBytes(StandardCharsets.UTF_8));
                } else {
                    f = new File(dir, base + ".pdf");
                    pdf(text, f);
                }
                out[i] = new FileContentElement(f.getPath(), true);
            }
            return out;
        } catch (IOException e) {
            throw new RemoteException("Conversion failed: " + e.getMessage(), e);
        } finally {
            synchronized (this) {
                running--;
            }
        }
    }

    private static String read(DSContentElement input) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        input.open();
        byte[] b = new byte[8192];
        for (int n; (n = input.read(b, 0, b.length)) != -1; ) out.write(b, 0, n);
        input.close(false);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String html(String title, String text)
    {
        return "<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head>\n<body><pre>"
            + escape(text) + "</pre></body></html>\n";
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Sets the text line by line in Courier on A4 pages; characters the font can't show become
     * '?'.
     */
    private static void pdf(String text, File f) throws IOException
    {
        float size = 10, leading = 12, margin = 50;
        try (PDDocument doc = new PDDocument()) {
            PDPageContentStream cs = null;
            float y = 0;
            for (String line : text.replace("\t", "    ").split("\r?\n", -1)) {
                if (cs == null || y < margin) {
                    if (cs != null) {
                        cs.endText();
                        cs.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    cs = new PDPageContentStream(doc, page);
                    cs.beginText();
                    cs.setFont(PDType1Font.COURIER, size);
                    y = PDRectangle.A4.getHeight() - margin;
                    cs.newLineAtOffset(margin, y);
                }
                StringBuilder shown = new StringBuilder();
                for (char c : line.toCharArray()) shown.append(c >= 32 && c < 127 || c >= 160 && c < 256 ? c : '?');
                cs.showText(shown.toString());
                cs.newLineAtOffset(0, -leading);
                y -= leading;
            }
            cs.endText();
            cs.close();
            doc.save(f);
        }
    }

    /**
     * The MIME type of the element's file, by its name's extension.
     */
    public String getMimeType(DSContentElement dse)
    {
        String name = dse.getPreferredFileName().toLowerCase(Locale.ENGLISH);
        if (name.endsWith(".txt")) return TEXT;
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }
}
