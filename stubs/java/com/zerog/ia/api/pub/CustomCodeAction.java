package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's base class of a custom code action: the host creates the
 * action and calls install or uninstall with its proxy.
 */
public abstract class CustomCodeAction
{
    public abstract void install( InstallerProxy ip ) throws InstallException;

    public abstract void uninstall( UninstallerProxy up ) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
