/*
 * Checks that OtherUtils.extractResource throws IOException when its source URL cannot be read.
 */
package com.zerog.ia.customcode.utils;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OtherUtilsTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test( expected = IOException.class )
    public void extractResourceThrowsWhenTheResourceCannotBeRead() throws Exception {
        // This file is never created, so reading from its file: URL fails.
        File missing = new File( dir.getRoot(), "missing.exe" );
        OtherUtils.extractResource( missing.toURI().toURL(), new File( dir.getRoot(), "procv.exe" ).getPath() );
    }
}
