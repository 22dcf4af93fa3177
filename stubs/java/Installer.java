import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the installer host's part, the start of every job: creates a custom code action
 * from its class name, sets the installer variables given as NAME=VALUE, runs the action's
 * install or uninstall and prints the variables afterwards.
 *
 * Usage: Installer install|uninstall ACTION_CLASS [NAME=VALUE ...]
 */
public class Installer
{
    public static void main( String[] args ) throws Exception {

        if( args.length < 2 || !args[0].matches( "install|uninstall" ) ) {
            System.err.println( "usage: Installer install|uninstall ACTION_CLASS [NAME=VALUE ...]" );
            System.exit( 2 );
        }

        boolean install = args[0].equals( "install" );
        CustomCodeAction action = (CustomCodeAction)Class.forName( args[1] ).newInstance();

        // Named after the action, so that an install run and a later uninstall run meet.
        File log = new File( System.getProperty( "java.io.tmpdir" ), args[1] + ".log" );
        InstallerProxy proxy = install ? new InstallerProxy( log ) : new UninstallerProxy( log );

        for( int i = 2; i < args.length; i++ ) {
            int eq = args[i].indexOf( '=' );
            proxy.setVariable( args[i].substring( 0, eq ), args[i].substring( eq + 1 ) );
        }

        if( install ) {
            System.out.println( action.getInstallStatusMessage() );
            action.install( proxy );
        } else {
            System.out.println( action.getUninstallStatusMessage() );
            action.uninstall( (UninstallerProxy)proxy );
        }

        for( Map.Entry<String, Object> variable : proxy.variables.entrySet() ) {
            System.out.println( variable.getKey() + "=" + variable.getValue() );
        }

        if( proxy.abortCode != null ) {
            System.out.println( "Installation aborted with code " + proxy.abortCode );
        }
        System.exit( proxy.abortCode == null ? 0 : proxy.abortCode );
    }
}
