/*
 * Checks EndProcess, which ends the processes named in EP_COMMAND at the phase named by
 * EP_EXECUTE_TIME, optionally after asking through a dialog. Tests start copies of sleep through
 * SleepProcesses, run install or uninstall, then check EP_OUTPUT, the proxy's abortCode and
 * whether the processes exited. Dialog tests run install on a second thread, find the shown
 * ZGStandardDialog among the AWT windows and press one of its buttons by label.
 */
package com.zerog.ia.customcode.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.customcode.utils.SleepProcesses;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;

public class EndProcessTest
{
    @Rule
    public SleepProcesses processes = new SleepProcesses();

    private InstallerProxy proxy( String phase, String process, String dialog ) {
        InstallerProxy ip = new InstallerProxy( processes.log() );
        ip.setVariable( "EP_EXECUTE_TIME", phase );
        // The "-k " prefix is added here, so a test that needs an empty command must overwrite
        // EP_COMMAND afterwards.
        ip.setVariable( "EP_COMMAND", "-k " + process );
        ip.setVariable( "EP_DISPLAY_DIALOG", dialog );
        ip.setVariable( "EP_DIALOG_TEXT", "Close it, please." );
        return ip;
    }

    private static boolean ends( Process p ) throws InterruptedException {
        // sleep runs for 60 seconds, so an exit within 5 seconds means the action ended it; false
        // means it is still running.
        return p.waitFor( 5, TimeUnit.SECONDS );
    }

    @Test
    public void installWithoutDialogEndsEveryInstance() throws Exception {
        Process a = processes.start( "epnodlg.exe" );
        Process b = processes.start( "epnodlg.exe" );
        InstallerProxy ip = proxy( "install", "epnodlg.exe", "false" );
        new EndProcess().install( ip );
        // "0" is expected when the processes were ended.
        assertEquals( "0", ip.getVariable( "EP_OUTPUT" ) );
        assertTrue( ends( a ) && ends( b ) );
        new EndProcess().install( ip );
        // A second run finds none left and must report "1".
        assertEquals( "1", ip.getVariable( "EP_OUTPUT" ) );
    }

    /** Runs install while the test answers the dialog with the button of that label. */
    private InstallerProxy answer( String process, String label ) throws Exception {
        // The dialog flag is "" rather than "false", and this helper expects a dialog to appear;
        // with no dialog the wait loop below never ends.
        InstallerProxy ip = proxy( "install", process, "" );
        // install blocks while the modal dialog is open, so it runs on another thread while this
        // one finds and answers the dialog.
        Future<?> run = Executors.newSingleThreadExecutor().submit( () -> {
            new EndProcess().install( ip );
            return null;
        } );
        ZGStandardDialog dialog = null;
        // Polls every 100 ms until the dialog is showing; the calling test's timeout bounds this
        // loop.
        while( dialog == null ) {
            Thread.sleep( 100 );
            for( Window w : Window.getWindows() ) {
                if( w instanceof ZGStandardDialog && w.isShowing() ) {
                    dialog = (ZGStandardDialog)w;
                }
            }
        }
        press( dialog, label );
        // Waits up to 10 seconds for install to return; an exception from install is rethrown
        // here, wrapped.
        run.get( 10, TimeUnit.SECONDS );
        return ip;
    }

    /**
     * Recurses because the buttons sit in a nested panel; on the way it also checks that the
     * message shown is EP_DIALOG_TEXT.
     */
    private static void press( Container c, String label ) {
        for( Component child : c.getComponents() ) {
            if( child instanceof TextArea ) {
                assertEquals( "Close it, please.", ( (TextArea)child ).getText() );
            } else if( child instanceof Button && ( (Button)child ).getLabel().equals( label ) ) {
                // The event is dispatched on the AWT event thread, where the button's listeners
                // close the dialog.
                EventQueue.invokeLater( () -> child.dispatchEvent( new ActionEvent( child, ActionEvent.ACTION_PERFORMED, label ) ) );
            } else if( child instanceof Container ) {
                press( (Container)child, label );
            }
        }
    }

    @Test( timeout = 30000 )
    public void dialogCancelAbortsAndNextEnds() throws Exception {
        Process p = processes.start( "epdialog.exe" );
        InstallerProxy ip = answer( "epdialog.exe", "Cancel" );
        // Cancel must abort with code 0 and leave the process running.
        assertEquals( Integer.valueOf( 0 ), ip.abortCode );
        assertFalse( ends( p ) );
        // Next is expected to be the default button's label; pressing it must not abort and must
        // end the process.
        ip = answer( "epdialog.exe", "Next" );
        assertNull( ip.abortCode );
        assertTrue( ends( p ) );
    }

    @Test
    public void uninstallPhaseEndsAtUninstall() throws Exception {
        Process p = processes.start( "epuninst.exe" );
        // With the uninstall phase, install must leave the process alive.
        new EndProcess().install( proxy( "uninstall", "epuninst.exe", "false" ) );
        assertTrue( p.isAlive() );
        // The uninstall proxy has no variables but shares the log file, so the command must come
        // from what install wrote to that log.
        new EndProcess().uninstall( new UninstallerProxy( processes.log() ) );
        assertTrue( ends( p ) );
    }

    @Test
    public void otherPhaseDoesNothing() throws Exception {
        Process p = processes.start( "epother.exe" );
        // An unknown phase must neither set EP_OUTPUT nor end the process.
        InstallerProxy ip = proxy( "later", "epother.exe", "false" );
        new EndProcess().install( ip );
        assertNull( ip.getVariable( "EP_OUTPUT" ) );
        assertTrue( p.isAlive() );
    }

    @Test
    public void emptyCommandAtInstallLeavesNoOutput() throws Exception {
        InstallerProxy ip = proxy( "install", "", "false" );
        // EP_COMMAND is set to "" here, since proxy would otherwise leave "-k ".
        ip.setVariable( "EP_COMMAND", "" );
        new EndProcess().install( ip );
        assertNull( ip.getVariable( "EP_OUTPUT" ) );
        assertNull( ip.abortCode );
    }
}
