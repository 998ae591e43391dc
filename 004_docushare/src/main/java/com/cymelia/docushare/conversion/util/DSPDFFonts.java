package com.cymelia.docushare.conversion.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Widths of text in the fonts DSPDFFile knows. The PDF base fonts use the standard 14 font
 * metrics, DataGlyph-Regular uses DSPDFFile.dgWidths, and the CJK fonts count 500 units for a
 * character below U+0100 and 1000 for any other. Any other font name is measured as Helvetica.
 */
public class DSPDFFonts
{
    private static final Map<String, PDType1Font> baseFonts = new HashMap<String, PDType1Font>();

    private static final String dataGlyphFont = "DataGlyph-Regular";

    private static final String[] cjkFonts = {
        "HeiseiMin-W3", "SimSun", "MSung-Light", "Myungjo-Light"};

    /**
     * The first character code of dgWidths.
     */
    private static int dgFirstChar;

    /**
     * The widths of dgWidths in 1/1000 em, from dgFirstChar on.
     */
    private static int[] dgCharWidths;

    static
    {
        baseFonts.put("Courier", PDType1Font.COURIER);
        baseFonts.put("Courier-Bold", PDType1Font.COURIER_BOLD);
        baseFonts.put("Courier-Oblique", PDType1Font.COURIER_OBLIQUE);
        baseFonts.put("Courier-BoldOblique", PDType1Font.COURIER_BOLD_OBLIQUE);
        baseFonts.put("Helvetica", PDType1Font.HELVETICA);
        baseFonts.put("Helvetica-Bold", PDType1Font.HELVETICA_BOLD);
        baseFonts.put("Helvetica-Oblique", PDType1Font.HELVETICA_OBLIQUE);
        baseFonts.put("Helvetica-BoldOblique", PDType1Font.HELVETICA_BOLD_OBLIQUE);
        baseFonts.put("Times-Roman", PDType1Font.TIMES_ROMAN);
        baseFonts.put("Times-Bold", PDType1Font.TIMES_BOLD);
        baseFonts.put("Times-Italic", PDType1Font.TIMES_ITALIC);
        baseFonts.put("Times-BoldItalic", PDType1Font.TIMES_BOLD_ITALIC);

        String[] numbers = DSPDFFile.dgWidths.trim().split("\\s+");
        dgFirstChar = Integer.parseInt(numbers[0]);
        dgCharWidths = new int[numbers.length - 1];
        for (int i = 1; i < numbers.length; i++) {
            dgCharWidths[i - 1] = Integer.parseInt(numbers[i]);
        }
    }

    /**
     * The width in points of text set in the named font at size points; 0 for a null text. In a
     * base font a character the font can't encode counts as the font's average width, and in
     * DataGlyph-Regular a character outside dgWidths counts as 0.
     */
    public static float getStringWidth(String fontName, float size, String text)
    {
        if (text == null) return 0;
        float units;
        if (dataGlyphFont.equals(fontName)) {
            units = getDataGlyphWidth(text);
        } else if (isCJKFont(fontName)) {
            units = getCJKWidth(text);
        } else {
            PDType1Font font = fontName == null ? null : baseFonts.get(fontName);
            units = getBaseFontWidth(font == null ? PDType1Font.HELVETICA : font, text);
        }
        return units / 1000 * size;
    }

    private static float getBaseFontWidth(PDType1Font font, String text)
    {
        try {
            return font.getStringWidth(text);
        } catch (Exception e) {
            // a character the font can't encode: measure one character at a time
        }
        float units = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            String c = new String(Character.toChars(text.codePointAt(i)));
            try {
                units += font.getStringWidth(c);
            } catch (Exception e) {
                try {
                    units += font.getAverageFontWidth();
                } catch (Exception e2) {
                    units += 500;
                }
            }
        }
        return units;
    }

    private static float getDataGlyphWidth(String text)
    {
        float units = 0;
        for (int i = 0; i < text.length(); i++) {
            int code = text.charAt(i) - dgFirstChar;
            if (code >= 0 && code < dgCharWidths.length) units += dgCharWidths[code];
        }
        return units;
    }

    private static float getCJKWidth(String text)
    {
        float units = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            units += text.codePointAt(i) < 0x100 ? 500 : 1000;
        }
        return units;
    }

    /**
     * Whether the name is one of DSPDFFile's CJK fonts, such as "SimSun" or "SimSun,Bold".
     */
    private static boolean isCJKFont(String fontName)
    {
        if (fontName == null) return false;
        int comma = fontName.indexOf(',');
        String family = comma < 0 ? fontName : fontName.substring(0, comma);
        for (int i = 0; i < cjkFonts.length; i++) {
            if (cjkFonts[i].equals(family)) return true;
        }
        return false;
    }
}
