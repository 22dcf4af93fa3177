/*
 * Counts running instances of a named process for an installer or uninstaller and stores the count
 * as a string in FP_RESULT. Both install and uninstall read $FP_PROCESS$ and pass it to
 * processCommand. processCommand writes a bundled procv.exe resource into the temp directory, runs
 * it, and counts matching names in its output. Before the search, uninstall cuts the value down to
 * its file name with trimFilePath and drops a trailing quote with removeCharAt, and it also stores
 * that name in TRIMMED_PROCESS. The count lives in the pcounter field, which processCommand only
 * adds to, so repeated calls on one object add to the same total.
 */
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.customcode.utils.OtherUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;

/**
 * Title:        FindProcess
 * Description:  	A generic custom code action that searches for a running process.
 *
 * The number of matching processes is stored in $FP_RESULT$.
 */

public class FindProcess extends CustomCodeAction
{
    /**
     * Running total of matches, shared by every processCommand call on this object.
     */
    int pcounter = 0;

    public void install(InstallerProxy ip) throws InstallException {


      String process = ip.substitute("$FP_PROCESS$");

      // Only a warning is printed and the search still runs. With an empty name no piece can
      // match, since each compared string ends in ".exe", so the count stays as it was.
      if( process.equals("") ) {
          System.err.println("\nFindProcess: $FP_PROCESS$ not set.\n");
      }

      try {

        ip.setVariable("FP_RESULT", processCommand(ip.getResource("/resources/procv.exe"), ip.getTempDirectory().getAbsolutePath(), process ) );

      } catch( IOException ex ) {
          System.err.println("Find Process: ");
          ex.printStackTrace();
      }

    }

    /**
     * Joins the parts before and after pos, so pos must lie within s; for example,
     * removeCharAt("a.exe\"", 5) gives "a.exe".
     */
    public static String removeCharAt(String s, int pos) {
          StringBuffer buf = new StringBuffer( s.length() - 1 );
          buf.append( s.substring(0,pos) ).append( s.substring(pos+1) );
          return buf.toString();
    }

    /**
     * Copies each kept character forward over a buffer sized to s, then cuts the buffer to the
     * number kept; removeChar("a-b-c", '-') keeps 3 characters and gives "abc".
     */
    public static String removeChar(String s, char c) {
        StringBuffer buf = new StringBuffer(s.length());
        buf.setLength(s.length());
        int current = 0;
        for (int i = 0; i < s.length(); i++) {
          char cur = s.charAt(i);
          if (cur!=c) {
            buf.setCharAt(current++, cur);
          }
        }
        buf.setLength(current);
    return buf.toString();
    }

    /**
     * Keeps the part after the last '/' and then the part after the last backslash. When neither
     * occurs, lastIndexOf gives -1 and the whole string is kept. For example, "C:\dir/sub\a.exe"
     * becomes "sub\a.exe", then "a.exe".
     */
    public static String trimFilePath( String s ) {
        String tempName = s.substring( s.lastIndexOf("/")+1 );

        return tempName.substring( tempName.lastIndexOf("\\")+1 );

    }

    public void uninstall(UninstallerProxy up) {

      String process = up.substitute("$FP_PROCESS$");

      String trimmedName = trimFilePath( process );

      // A quoted path such as "\"C:\\x\\a.exe\"" trims to "a.exe\"", so the closing quote is
      // dropped. An empty name is left as it is.
      if ( trimmedName.endsWith( "\"" ) ) {
          trimmedName = removeCharAt( trimmedName, trimmedName.length() - 1 );
      }

      try {
            up.setVariable("FP_RESULT", processCommand( up.getResource("/resources/procv.exe"), up.getTempDirectory().getAbsolutePath(), trimmedName ) );
	    up.setVariable("TRIMMED_PROCESS", trimmedName);
        } catch( Exception ex ) {
            System.err.println("\nFind Process: ");
            ex.printStackTrace();
        }

    }

    // Runs the procv.exe file and counts the running instances of the process
    public String processCommand(URL JarURL, String tempDir, String process) {

        String result = null;


        try {

            File f = new File(tempDir + "\\procv.exe");
            OtherUtils.extractResource( JarURL, f.getAbsolutePath() );

            // procv.exe runs with no arguments, and its standard output is the text that the loop
            // below searches.
            Process  p = Runtime.getRuntime().exec( f.getAbsolutePath() );

            final StringWriter outputstream = new StringWriter();
            final StringWriter errorstream = new StringWriter();

            // Each stream is drained on its own thread so the child cannot block on a full pipe
            // while waitFor waits.
            Thread errorGobbler = new Thread() {
                public void run() {
                    InputStream is = p.getErrorStream();
                    int ch;
                    try {
                        while(( ch = is.read() ) >= 0 ) {
                            errorstream.write(ch);
                            System.err.println(errorstream.toString());
                        }
                    } catch( IOException e ) {
                        System.err.println("Find Process: ");
                        e.printStackTrace();
                    }
                }
            };//end errorGobbler thread

            Thread outputGobbler = new Thread() {
                public void run() {
                    InputStream is = p.getInputStream();
                    int ch;
                    try {
                        while(( ch = is.read() ) >= 0) {
                           outputstream.write(ch);
                        }

                    } catch( IOException e ) {
                        System.err.println("Find Process: ");
                        e.printStackTrace();
                    }
                }
            };//end outputGobbler thread

            errorGobbler.start ();
            outputGobbler.start ();

            // End of gobblers
            p.waitFor();
            // Joining after waitFor makes sure every byte has reached the writers before the
            // output is read.
            errorGobbler.join();
            outputGobbler.join();

            String output = outputstream.toString();

            // The exit code is kept only until the count replaces it. If an exception is thrown
            // after this line, the code is returned; if it is thrown earlier, null is returned.
            result  = Integer.toString(p.exitValue());


            String[] lines = output.split("\\n");

            for( int i=0; i < lines.length; i++) {
                // Each line is split on the pattern ".exe ", and each piece is compared to the
                // name with ".exe" added back. A line "a.exe 123" gives the pieces "a" and "123",
                // so "a.exe" matches once.
                String[] pieces = lines[i].split(".exe ");
                for(int j=0; j < pieces.length; j++) {
                    if( (pieces[j] + ".exe").equals(process) ) {
                        pcounter++;
                    } //end if
                } // end for
            }// end for

            result = Integer.toString(pcounter);

        } catch (Exception ex) {
           System.err.println("Find Process: ");
           ex.printStackTrace();
        }

        return result;

    }

    public String getInstallStatusMessage() {

    	return "Find Process Action";

    }

    public String getUninstallStatusMessage(){

    	return "Find Process Action";

    }

}
