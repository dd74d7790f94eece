/*
 * Holds one shared Service, created once at class initialization and returned to every reader.
 */
package app.sources;

import core.Service;

/**
 * Holder
 */
public abstract class ServiceHolder {
    public static final Service instance = new Service();
}
