/*
 * Captures System.out while FrameworkVersion.main runs with no arguments, restoring it in finally,
 * and expects exactly the version string plus the platform line separator.
 */
package com.sybase.ia;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class FrameworkVersionTest
{
    @Test
    public void mainPrintsTheVersionOnOneLine()
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            FrameworkVersion.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals(FrameworkVersion.version + System.lineSeparator(), out.toString());
    }
}
