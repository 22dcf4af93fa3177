/*
 * Checks that ReadINISetting looks up a key within a named section of the file at
 * READINI_FILE_PATH and stores the value, or an error code, in READINI_FILE_RETURN_VALUE.
 */
package com.pv;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadINISettingTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Object read( String path ) throws Exception {
        InstallerProxy ip = new InstallerProxy( new File( tmp.getRoot(), "log" ) );
        ip.setVariable( "READINI_FILE_PATH", path );
        ip.setVariable( "READINI_FILE_SECTION", "db" );
        ip.setVariable( "READINI_FILE_KEY_VALUE", "port" );
        new ReadINISetting().install( ip );
        return ip.getVariable( "READINI_FILE_RETURN_VALUE" );
    }

    @Test
    public void readsOptionOfSecondSectionOrReportsMissingFile() throws Exception {
        File ini = tmp.newFile( "app.ini" );
        // "port" appears in both sections, so "5432" shows the lookup is limited to [db].
        Files.write( ini.toPath(), "[app]\nport = 80\n\n[db]\nhost = localhost\nport = 5432\n".getBytes( "UTF-8" ) );
        assertEquals( "5432", read( ini.getPath() ) );
        // A file that does not exist must give the string ERROR_EXCEPTION_PATH rather than an
        // exception.
        assertEquals( "ERROR_EXCEPTION_PATH", read( new File( tmp.getRoot(), "none.ini" ).getPath() ) );
    }
}
