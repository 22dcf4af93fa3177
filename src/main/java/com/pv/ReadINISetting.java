/*
 * Reads one value from an INI file at install time and hands it back to the installer in
 * $READINI_FILE_RETURN_VALUE$. The file path, section and key come from three installer variables.
 * If loading throws an IOException, ERROR_EXCEPTION_PATH is stored instead. Uninstall does
 * nothing.
 */
package com.pv;

import com.nikhaldimann.inieditor.IniEditor;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;

public class ReadINISetting extends CustomCodeAction
{

   public void install( InstallerProxy ip) throws InstallException
   {
       //Installer variables
       String iniFilePath = (String)ip.getVariable( "$READINI_FILE_PATH$" );
       String iniSectionTitle = (String)ip.getVariable( "$READINI_FILE_SECTION$" );
       String iniSectionOption = (String)ip.getVariable( "$READINI_FILE_KEY_VALUE$" );
       String iniReturnValue = "ERROR_PATH_NOT_SET";

       try{

           //INI object
           IniEditor iniFile = new IniEditor();
           // Loading must come before get, since the lookup reads what was loaded; an unreadable
           // path throws IOException, which is handled below.
           iniFile.load( iniFilePath );

           //read the value of the configured option in the configured section
           // of the INI file
           iniReturnValue = iniFile.get( iniSectionTitle, iniSectionOption );
           //pass the result back to the installer
           ip.setVariable( "$READINI_FILE_RETURN_VALUE$", iniReturnValue );

       } catch (IOException ex) {

           ip.setVariable( "$READINI_FILE_RETURN_VALUE$", "ERROR_EXCEPTION_PATH");
           ex.printStackTrace();

       }

   }

   public void uninstall(UninstallerProxy up) throws InstallException{}

   public String getInstallStatusMessage() {
      return "reading INI settings";
   }

   public String getUninstallStatusMessage(){
      return "reversing INI settings";
   }

} // Class ReadINISetting
