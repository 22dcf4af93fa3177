package com.zerog.ia.customcode.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Test rule: starts copies of coreutils' sleep under a name of the test's own, which procv.exe
 * lists, in a folder that also holds the proxies' log; ends them and removes the folder after.
 */
public class SleepProcesses extends ExternalResource
{
    public final TemporaryFolder dir = new TemporaryFolder();
    private final List<Process> started = new ArrayList<Process>();

    protected void before() throws Throwable {
        dir.create();
    }

    protected void after() {
        for( Process p : started ) {
            p.destroy();
        }
        dir.delete();
    }

    /** name ends in .exe and has 15 characters at most, as a Linux process name keeps. */
    public Process start( String name ) throws IOException {
        File copy = new File( dir.getRoot(), name );
        if( !copy.exists() ) {
            Files.copy( Paths.get( "/bin/sleep" ), copy.toPath() );
            copy.setExecutable( true );
        }
        Process p = new ProcessBuilder( copy.getPath(), "60" ).start();
        started.add( p );
        return p;
    }

    public File log() {
        return new File( dir.getRoot(), "action.log" );
    }
}
