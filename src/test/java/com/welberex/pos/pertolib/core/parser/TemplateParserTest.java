package com.welberex.pos.pertolib.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welberex.pos.pertolib.core.PertoApp;
import com.welberex.pos.pertolib.helpers.BarcodeHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receipt templates rendered to bitmaps. */
@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {

    private static Bitmap render(TemplateParser parser, String body) throws Exception {
        parser.loadTemplateString("<document>" + body + "</document>");
        return parser.parseToBitmap(PertoApp.getInstance());
    }

    private static Bitmap render(String body) throws Exception {
        return render(new TemplateParser(), body);
    }

    private static int black(Bitmap bitmap) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void textBoldAndItalic() throws Exception {
        Bitmap plain = render("<p>RECIBO</p>");
        // top margin 10, one line of 16 + line space 4, bottom margin 10
        assertEquals(384, plain.getWidth());
        assertEquals(40, plain.getHeight());
        assertTrue(black(plain) > 0);
        assertTrue(black(render("<p><b>RECIBO</b></p>")) > black(plain));
        assertFalse(render("<p><i>RECIBO</i></p>").sameAs(plain));
        assertTrue(render("<b><p>RECIBO</p></b><p>RECIBO</p>").getHeight() > plain.getHeight());
    }

    @Test
    public void fontsFromTheClassPath() throws Exception {
        TemplateParser parser = new TemplateParser();
        parser.setFontUbuntuMono();
        Bitmap normal = render(parser, "<p>Ubuntu</p>");
        parser = new TemplateParser();
        parser.setFontUbuntuMono();
        Bitmap bold = render(parser, "<p><b>Ubuntu</b></p>");
        assertTrue(black(bold) > black(normal));
        assertFalse(normal.sameAs(render("<p>Ubuntu</p>")));

        // the font is copied to a temporary file, not into the working directory
        File blocked = new File("font.ttf");
        assertTrue(blocked.mkdir());
        try {
            parser = new TemplateParser();
            parser.setFontUbuntuMono();
            assertTrue(normal.sameAs(render(parser, "<p>Ubuntu</p>")));
        } finally {
            blocked.delete();
        }
    }

    @Test
    public void ifAndElseNest() throws Exception {
        Bitmap expected = render("<p>B</p><p>D</p>");
        assertTrue(expected.sameAs(render(
                "<if cond='no'><p>A</p></if><else><p>B</p></else>"
                        + "<if cond='yes'><if cond='0'><p>C</p></if><else><p>D</p></else></if>"
                        + "<if cond='false'><if cond='true'><p>E</p></if><else><p>F</p></else></if>")));
    }

    @Test
    public void bundleFields() throws Exception {
        TemplateParser parser = new TemplateParser();
        parser.getDataBundle().putString("total", "12,50");
        parser.getDataBundle().putString("paid", "sim");
        assertTrue(render("<p>TOTAL 12,50</p><p>PAGO</p>").sameAs(
                render(parser, "<p>TOTAL {total}</p><if cond='{paid}'><p>PAGO</p></if>")));
    }

    @Test
    public void imagesAndBarcodes() throws Exception {
        TemplateParser parser = new TemplateParser();
        Bitmap logo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        parser.addBitmap("logo", logo);
        Bitmap bitmap = render(parser, "<img name='logo'/>");
        // centred, 50 high, then line space and margins
        assertEquals(10 + 50 + 4 + 10, bitmap.getHeight());
        assertEquals(Color.BLACK, bitmap.getPixel(192, 30));
        assertEquals(Color.WHITE, bitmap.getPixel(20, 30));
        // an image that runs past the bitmap's first 500 px grows it whole
        logo = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        parser.addBitmap("logo", logo);
        bitmap = render(parser, "<set_h value='400'/><img name='logo'/>");
        assertEquals(400 + 300 + 4 + 10, bitmap.getHeight());
        assertEquals(Color.BLACK, bitmap.getPixel(192, 690));

        bitmap = render("<barcode type='qrcode' data='NSU 000123' width='200' height='200'/>");
        assertEquals("NSU 000123", BarcodeHelper.parseBarcodeBitmap(bitmap).getText());
    }

    @Test
    public void layout() throws Exception {
        int line = render("<p>A</p>").getHeight();
        assertEquals(line + 16, render("<p>A</p><br/>").getHeight());
        // lineLength breaks the text into lines of that many characters
        assertEquals(line + 20, render("<p lineLength='4'>ABCDEFGH</p>").getHeight());
        // set_h moves to an absolute row
        assertEquals(100 + 20 + 10, render("<set_h value='100'/><p>A</p>").getHeight());
        assertTrue(render("<p pad='-' padPosition='center'>A</p>").sameAs(
                render("<p>" + TemplateParser.padCenterString("A", 38, "-") + "</p>")));

        assertEquals("------------------A-------------------", TemplateParser.padCenterString("A", 38, "-"));
        assertEquals("..ABC", TemplateParser.padLeftString("ABC", 5, "."));
        assertEquals("ABC--", TemplateParser.padRightString("ABC", 5, null));
        assertEquals("ABCDEF", TemplateParser.padRightString("ABCDEF", 5, null));
    }

    @Test
    public void errors() {
        for (String template : new String[]{"<receipt><p>A</p></receipt>", "<document><else><p>A</p></else></document>",
                "<document><p fontSize='big'>A</p></document>"}) {
            TemplateParser parser = new TemplateParser();
            parser.loadTemplateString(template);
            try {
                parser.parseToBitmap(PertoApp.getInstance());
                fail(template);
            } catch (TemplateParser.TemplateParserException expected) {
            }
        }
    }
}
