/*
 * NioConverter turns text into bytes and back in the charset given to setEncoding, or in the
 * platform default before any is set. Unmappable characters and malformed bytes end in
 * CharConversionException instead of replacement characters. An unknown charset name already fails
 * in setEncoding with UnsupportedCharsetException.
 */
package com.sybase.jdbc3.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.CharConversionException;
import java.nio.charset.UnsupportedCharsetException;
import org.junit.Test;

public class NioConverterTest
{
    @Test
    public void convertsBothWaysInTheNamedCharset() throws Exception
    {
        NioConverter conv = new NioConverter();
        conv.setEncoding("ISO-8859-1");
        byte[] bytes = conv.fromUnicode("Grüße");
        // In ISO-8859-1, ü and ß are the single bytes 0xFC and 0xDF.
        assertArrayEquals(new byte[] {'G', 'r', (byte) 0xFC, (byte) 0xDF, 'e'}, bytes);
        assertEquals("Grüße", conv.toUnicode(bytes));
    }

    @Test
    public void usesThePlatformCharsetUntilOneIsSet() throws Exception
    {
        NioConverter conv = new NioConverter();
        // String.getBytes() with no argument uses the platform charset, so the results match only
        // while no encoding is set.
        assertArrayEquals("Grüße".getBytes(), conv.fromUnicode("Grüße"));
        assertEquals("Grüße", conv.toUnicode("Grüße".getBytes()));
    }

    @Test(expected = CharConversionException.class)
    public void unmappableTextEndsInCharConversionException() throws Exception
    {
        NioConverter conv = new NioConverter();
        conv.setEncoding("ISO-8859-1");
        // The euro sign has no byte in ISO-8859-1.
        conv.fromUnicode("€");
    }

    @Test(expected = CharConversionException.class)
    public void malformedBytesEndInCharConversionException() throws Exception
    {
        NioConverter conv = new NioConverter();
        conv.setEncoding("UTF-8");
        // 0xC3 opens a two-byte UTF-8 sequence that ends here after its first byte.
        conv.toUnicode(new byte[] {(byte) 0xC3});
    }

    @Test(expected = UnsupportedCharsetException.class)
    public void unknownCharsetThrowsFromSetEncoding() throws Exception
    {
        new NioConverter().setEncoding("NO-SUCH-CHARSET");
    }
}
