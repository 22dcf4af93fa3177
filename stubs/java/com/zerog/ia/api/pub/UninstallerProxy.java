package com.zerog.ia.api.pub;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Stand-in for the installer host's proxy handed to a custom code action at uninstall time: the
 * same variables, resources and temp directory, and the log that the action wrote at install time.
 */
public class UninstallerProxy extends InstallerProxy
{
    public UninstallerProxy( File log ) {
        super( log );
    }

    public DataInput getLogInput() {
        try {
            return new DataInputStream( new ByteArrayInputStream( Files.readAllBytes( log.toPath() ) ) );
        } catch( IOException ex ) {
            throw new UncheckedIOException( ex );
        }
    }
}
