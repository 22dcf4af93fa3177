package com.zerog.ia.api.pub;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the installer host's proxy handed to a custom code action at install time: the
 * installer's variables, its resources, a temp directory, the abort call and the action's log.
 */
public class InstallerProxy
{
    private static final Pattern VARIABLE = Pattern.compile( "\\$([^$\\s]+)\\$" );

    /** The installer's variables, by name without the surrounding '$'. */
    public final Map<String, Object> variables = new TreeMap<String, Object>();

    /** The code given to abortInstallation, or null while the installation goes on. */
    public Integer abortCode = null;

    protected final File log;
    private File tempDirectory = null;
    private DataOutput logOutput = null;

    /** log is the file that this action's log output goes to, and that its uninstall reads. */
    public InstallerProxy( File log ) {
        this.log = log;
    }

    private static String name( String name ) {
        if( name.length() > 1 && name.startsWith( "$" ) && name.endsWith( "$" ) ) {
            return name.substring( 1, name.length() - 1 );
        }
        return name;
    }

    /** Replaces each $NAME$ with that variable's value, and with "" where it is unset. */
    public String substitute( String s ) {
        Matcher m = VARIABLE.matcher( s );
        StringBuffer buf = new StringBuffer();
        while( m.find() ) {
            Object value = variables.get( m.group( 1 ) );
            m.appendReplacement( buf, Matcher.quoteReplacement( value == null ? "" : value.toString() ) );
        }
        return m.appendTail( buf ).toString();
    }

    public Object getVariable( String name ) {
        return variables.get( name( name ) );
    }

    public void setVariable( String name, Object value ) {
        variables.put( name( name ), value );
    }

    public URL getResource( String name ) throws IOException {
        URL url = InstallerProxy.class.getResource( name );
        if( url == null ) {
            throw new FileNotFoundException( name );
        }
        return url;
    }

    public File getTempDirectory() throws IOException {
        if( tempDirectory == null ) {
            tempDirectory = Files.createTempDirectory( "installer" ).toFile();
        }
        return tempDirectory;
    }

    public void abortInstallation( int code ) {
        abortCode = code;
    }

    public DataOutput getLogOutput() throws IOException {
        if( logOutput == null ) {
            logOutput = new DataOutputStream( new FileOutputStream( log ) );
        }
        return logOutput;
    }
}
