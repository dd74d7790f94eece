/*
 * Holds one shared Registry, created when this class is first initialized.
 */
package app.sources;

import core.Registry;

/**
 * Holder
 */
public abstract class RegistryHolder {
    public static final Registry instance = new Registry();
}
