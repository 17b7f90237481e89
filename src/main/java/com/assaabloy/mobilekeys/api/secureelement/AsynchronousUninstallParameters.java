package com.assaabloy.mobilekeys.api.secureelement;

/**
 * Parameters of an uninstall of the secure element's content; the vault needs none.
 */
public class AsynchronousUninstallParameters {
}
