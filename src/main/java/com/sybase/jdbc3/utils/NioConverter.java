/*
 * Converts between Java strings and byte arrays in a charset chosen by name through setEncoding,
 * or in the platform default charset until a name is set. Each conversion builds a fresh encoder
 * or decoder from the stored charset. Coding failures come back as CharConversionException.
 */
package com.sybase.jdbc3.utils;

import java.io.CharConversionException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public class NioConverter implements com.sybase.jdbcx.CharsetConverter
{
    /**
     * Null until setEncoding succeeds; while null, both directions use the platform default
     * charset.
     */
    private String _encoding = null;
    private Charset _charset;
    private CharsetDecoder _decoder;
    private CharsetEncoder _encoder;

    public NioConverter() throws UnsupportedEncodingException
    {
    }

    public void setEncoding(String encoding)
        throws UnsupportedCharsetException,
               IllegalCharsetNameException
    {
        // forName throws before _encoding is assigned, so a bad name leaves the previous settings
        // in place.
        _charset = Charset.forName(encoding);
        _encoding = encoding;
    }

    public byte[] fromUnicode(String str) throws CharConversionException
    {
        if (_encoding == null) {
            return str.getBytes();
        }

        try {
            // A new encoder reports unmappable characters rather than replacing them as getBytes
            // does, so encode throws on such input.
            _encoder = _charset.newEncoder();
        } catch (UnsupportedOperationException e) {
            // The charset only decodes, so no text can be encoded in it.
            throw new CharConversionException(e.toString());
        }
        try {
            ByteBuffer bytes = _encoder.encode(CharBuffer.wrap(str));
            // The returned buffer's limit is the encoded length, for example 3 for "abc" in UTF-8,
            // so exactly that many bytes are copied.
            byte[] bs = new byte[bytes.limit()];
            bytes.get(bs);
            return bs;
        } catch (CharacterCodingException e) {
            java.io.CharConversionException cce =
                new java.io.CharConversionException(e.toString());
            // Keeps the original coding exception as the cause.
            cce.initCause(e);
            throw cce;
        } catch (IllegalStateException e) {
            throw new java.io.CharConversionException(e.toString());
        }
    }

    public String toUnicode(byte[] bytes) throws CharConversionException
    {
        if (_encoding == null) {
            return new String(bytes);
        }

        // The new decoder reports malformed bytes rather than substituting replacement characters
        // as new String does.
        _decoder = _charset.newDecoder();
        try {
            CharBuffer chars = _decoder.decode(ByteBuffer.wrap(bytes));
            return chars.toString();
        } catch (CharacterCodingException e) {
            java.io.CharConversionException cce =
                new java.io.CharConversionException(e.toString());
            cce.initCause(e);
            throw cce;
        } catch (IllegalStateException e) {
            throw new java.io.CharConversionException(e.toString());
        }
    }

}
