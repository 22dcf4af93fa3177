/*
 * Checks FindProcess, which counts running processes of a given name. Each test sets FP_PROCESS on
 * a proxy, runs install or uninstall, and reads the count back from FP_RESULT as a string. The
 * SleepProcesses rule starts the processes to be counted and ends them after each test. The static
 * path and character helpers are also checked directly.
 */
import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.customcode.utils.SleepProcesses;

import org.junit.Rule;
import org.junit.Test;

public class FindProcessTest
{
    @Rule
    public SleepProcesses processes = new SleepProcesses();

    private Object install( String process ) throws Exception {
        InstallerProxy ip = new InstallerProxy( processes.log() );
        // The result is compared with strings, so the action is expected to store the count as a
        // String.
        ip.setVariable( "FP_PROCESS", process );
        new FindProcess().install( ip );
        return ip.getVariable( "FP_RESULT" );
    }

    @Test
    public void installCountsRunningInstances() throws Exception {
        processes.start( "fpcount.exe" );
        processes.start( "fpcount.exe" );
        // Two copies under one name must count as 2.
        assertEquals( "2", install( "fpcount.exe" ) );
        // An empty name must give "0", not a count of all processes.
        assertEquals( "0", install( "" ) );
    }

    @Test
    public void uninstallTrimsQuotedWindowsPath() throws Exception {
        processes.start( "fpuninst.exe" );
        UninstallerProxy up = new UninstallerProxy( processes.log() );
        // The quotes and the Windows folders must both be stripped, leaving only the file name to
        // match against.
        up.setVariable( "FP_PROCESS", "\"C:\\Program Files\\App\\fpuninst.exe\"" );
        new FindProcess().uninstall( up );
        assertEquals( "fpuninst.exe", up.getVariable( "TRIMMED_PROCESS" ) );
        assertEquals( "1", up.getVariable( "FP_RESULT" ) );
        // The same proxy is reused, so "0" must overwrite the earlier "1".
        up.setVariable( "FP_PROCESS", "" );
        new FindProcess().uninstall( up );
        assertEquals( "0", up.getVariable( "FP_RESULT" ) );
    }

    @Test
    public void stringHelpers() {
        // Both separators are handled: the name is taken after whichever of '\\' or '/' comes
        // last.
        assertEquals( "tool.exe", FindProcess.trimFilePath( "C:\\app\\bin/tool.exe" ) );
        assertEquals( "tool.exe", FindProcess.trimFilePath( "/opt/app/tool.exe" ) );
        assertEquals( "tool.exe", FindProcess.trimFilePath( "C:\\app\\tool.exe" ) );
        assertEquals( "tool.exe", FindProcess.trimFilePath( "tool.exe" ) );
        assertEquals( "ac", FindProcess.removeCharAt( "abc", 1 ) );
        // Every '-' is removed, not just the first.
        assertEquals( "abc", FindProcess.removeChar( "a-b-c", '-' ) );
    }
}
