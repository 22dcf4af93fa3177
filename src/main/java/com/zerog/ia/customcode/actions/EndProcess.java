package com.zerog.ia.customcode.actions;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.customcode.utils.OtherUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Title:        EndProcess
 * Description:  	A generic custom code action that ends the execution of a running process.
 *
 * This custom code includes the ability to display a dialog box and abort the installation
 * if the process is found.
 */

public class EndProcess extends CustomCodeAction
{

    // Default strings
    private static String dialogTitle = "Warning";    //ZGStandardDialog title text
    private static String dialogText = "Warning";     //ZGStandardDialog main text
    private static String dialogButton1 = "Next";         //ZGStandardDialog button 1
    private static String dialogButton2 = "Cancel";       //ZGStandardDialog button 2

    /**
     * EP_EXECUTE_TIME, matched case-insensitively, decides the phase. "install" runs the check
     * now, "uninstall" only logs the parameters for later, and any other value is just reported.
     */
    public void install(InstallerProxy ip) throws InstallException {

        String exec_phase = ip.substitute("$EP_EXECUTE_TIME$");
        String process = ip.substitute("$EP_COMMAND$");
        // In this phase the value is not lowercased, so processCommand acts only on exactly "true"
        // or "false".
        String dialog = ip.substitute("$EP_DISPLAY_DIALOG$"); // true, false
        String dialog_text = ip.substitute("$EP_DIALOG_TEXT$");

        String endpOutput = "";

        // "notset" is the sentinel that selects the built-in dialog message. Entering that literal
        // text also selects it.
        if( dialog_text.equals("") ) {
            dialog_text = "notset";
        }

        // An empty value means the dialog is shown.
        if( dialog.equals("") ) {
            dialog = "true";
        }

        if( process.equals("") ) {
            System.err.println("\nEndProcess: $EP_COMMAND$ not set.\n");
        }

        //
        // User wants to execute during the install phase.
        //

        if( exec_phase.equalsIgnoreCase("install") ) {

            try {

                endpOutput = processCommand(ip.getResource("/resources/procv.exe"), ip.getTempDirectory().getAbsolutePath(), exec_phase, process, dialog, dialog_text );

                // "exit" comes back only when Cancel is pressed during install, and the
                // installation is then aborted with code 0. A failed run gives null, which is
                // stored as it is.
                if( "exit".equals( endpOutput ) ) {
                    ip.abortInstallation(0);
                } else {
                    ip.setVariable("EP_OUTPUT", endpOutput);
                }

            } catch (IOException ex){
                System.err.println("End Process: ");
                ex.printStackTrace();

            }

        }

        //
        // User wants to execute during the uninstall phase.
        //

        else if( exec_phase.equalsIgnoreCase("uninstall") ) {

            try {

                // Log values.
                DataOutput logOutput = ip.getLogOutput();
                // These four writes must stay in the same order as the four reads in uninstall().
                logOutput.writeUTF(exec_phase);
                logOutput.writeUTF(process);
                logOutput.writeUTF(dialog);
                logOutput.writeUTF(dialog_text);

            } catch (Exception ex) {
                System.err.println("End Process: ");
                ex.printStackTrace();
            }

        } else {    // If no install phase at all.
            System.err.println("\nEndProcess: $EP_EXECUTE_TIME$ is not set correctly.");
            System.err.println("$EP_EXECUTE_TIME$: " + exec_phase + "\n");
        }

    }

    // Log values retrieved to the variables here and run the call.
    public void uninstall(UninstallerProxy up) {

        // Retrieve process and parameters from log file.
        DataInput logInput = up.getLogInput();

        try {

            // Note: These values need to be retrieved from the log file
            // in the same order that they were written.
            String exec_phase = logInput.readUTF().toLowerCase();
            String process = logInput.readUTF();
            String dialog = logInput.readUTF().toLowerCase();
            String dialog_text = logInput.readUTF();

            process.trim();

            // Checks for the process and ends it if confirmed.
            processCommand( up.getResource("/resources/procv.exe"), up.getTempDirectory().getAbsolutePath(), exec_phase, process, dialog, dialog_text );

        } catch (Exception ex) {

            System.err.println("\nEnd Process: ");
            ex.printStackTrace();

        }

    }

    // Runs the procv.exe file
    public String processCommand(URL JarURL, String tempDir, String exec_phase, String process, String dialog, String dialog_text) {

        String result = null;

        try {

            // The last whitespace token is the process name, and the text before it becomes the
            // procv arguments. For example, "-k notepad.exe" gives "notepad.exe" and "-k ". An
            // empty command makes lastElement throw, and null is returned.
            StringTokenizer st = new StringTokenizer( process );
            Vector v = new Vector();


            while( st.hasMoreTokens() ) {

                v.add(st.nextToken() );

            }

            String endProcess = (String)v.lastElement();       //Last token added to vector.
            String rest_of_command = process.substring( 0, process.indexOf( endProcess ) );

            File f = new File( tempDir + "\\procv.exe" );
            OtherUtils.extractResource( JarURL, f.getAbsolutePath() );

            String procvCommand = "\""+f+"\" "+rest_of_command+endProcess;

            // This first run has no arguments and only lists the processes. The assembled command
            // is run only after confirmation.
            Process p = Runtime.getRuntime().exec( f.getAbsolutePath() );

            final StringWriter outputstream = new StringWriter();
            final StringWriter errorstream = new StringWriter();

            // Both streams are drained concurrently so the child cannot stall on a full pipe
            // before waitFor returns.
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
                        System.err.println("End Process: ");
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
                        System.err.println("End Process: ");
                        e.printStackTrace();
                    }
                }
            };//end outputGobbler thread

            errorGobbler.start ();
            outputGobbler.start ();

            // End of gobblers
            p.waitFor();
            errorGobbler.join();
            outputGobbler.join();

            String output = outputstream.toString();

            // If no branch below replaces it, the listing's exit code is returned.
            result  = Integer.toString(p.exitValue());

            StringTokenizer lt = new StringTokenizer( output, "\n" );
            int processCounter = 0;
            String firstToken = "";

            while( lt.hasMoreTokens( ) ) {

                // Only the first token of each line is compared, exactly and case-sensitively,
                // with the process name.
                StringTokenizer ltt = new StringTokenizer( lt.nextToken() );

                if( ltt.hasMoreTokens() ) {
                    firstToken = ltt.nextToken();

                    if( firstToken.equals(endProcess) ) {
                        processCounter++;
                    }
                }
            }

            if( processCounter > 0 ) {

                System.err.println("There are " + processCounter + " instances of " + endProcess + " currently running.");
                String message = "";
                int button = 0;

                // Only display a dialog when requested

                if( dialog.equals("true") ) {

                    // User did not choose to override the default ZGStandardDialog message
                    if( dialog_text.equals("notset") ) {

                        message = "The following process is currently running.\n\n" + endProcess +  "\n\nSelect \"Next\" to shutdown this process and continue or select \"Cancel\" to exit the " + exec_phase + ".";

                    } else {

                        // User overrode the default ZGStandardDialog message
                        message = dialog_text;

                    }

                    ZGStandardDialog zg = new ZGStandardDialog(dialogTitle,dialogText,message);

                    zg.setDefaultButtonLabel(dialogButton1);
                    zg.setCancelButtonLabel(dialogButton2);
                    zg.setCancelButtonVisible(true);

                    // Modal, so show() blocks until a button is pressed.
                    zg.setAlertLevel(0);

                    zg.setModal(true);
                    zg.show();

                    // 1 is the default ("Next") button and 2 is the cancel button, as the checks
                    // below assume.
                    button=zg.getLastButtonPressed();

                }

                // "Next" was pressed or no dialog is shown: end the process
                if( button == 1 || dialog.equals("false") ) {

                    System.err.println(dialogButton1);
                    System.err.println("EndProcess Command: " + procvCommand );
                    // Run as procv's path followed by the command's tokens, so that no quote
                    // characters reach the program's name. The command's exit code becomes the result.
                    v.insertElementAt( f.getAbsolutePath(), 0 );
                    Process k = Runtime.getRuntime().exec( (String[])v.toArray( new String[0] ) );
                    k.waitFor();

                    System.err.println("EndProcess exit code: " + k.exitValue());

                    result = Integer.toString(k.exitValue());

                // Something other than next is selected
                } else if( button == 2 ) {

                    System.err.println(dialogButton1);

                    // In install, "exit" makes install() abort. In uninstall, System.exit ends the
                    // uninstaller at once.
                    if( exec_phase.equals("install") ) {
                            result = "exit";
                    }

                    if( exec_phase.equals("uninstall") ) {
                            System.exit(0);
                    }

                }else{

                    // Reached when the flag is neither "true" nor "false", or when the dialog
                    // closes without either button. The listing exit code is kept.
                    System.err.println("End Process: ERROR");
                }

            } else {

                // "1" means no instance of the process was found.
                result = "1";

            }

        } catch (Exception ex) {
            System.err.println("End Process: ");
            ex.printStackTrace();
        }

        return result;

    }

    public String getInstallStatusMessage() {

        return "End Process Action";

    }

    public String getUninstallStatusMessage(){

        return "End Process Action";

        }

}
