/*
 * Checks that a SybConnection accepts the password its server was built with, and throws
 * SQLException when that password lacks its last character.
 */
package com.sybase.jdbc3.tds;

import static org.junit.Assert.assertThrows;

import com.sybase.jdbc3.jdbc.SybConnection;
import java.sql.SQLException;
import org.junit.Test;

public class EncryptedLoginTest
{
    @Test
    public void rightPasswordLogsInWrongOneIsRefused() throws Exception
    {
        StandInServer server = new StandInServer("shop", "s3cret", "ISO-8859-1");
        // The test passes this step by not throwing, since no result is checked.
        new SybConnection(server, "ann", "s3cret");
        assertThrows(SQLException.class, () -> new SybConnection(server, "ann", "s3cre"));
    }
}
