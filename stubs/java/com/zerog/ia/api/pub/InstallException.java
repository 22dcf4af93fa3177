package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer host's exception that a custom code action throws when it fails.
 */
public class InstallException extends Exception
{
}
