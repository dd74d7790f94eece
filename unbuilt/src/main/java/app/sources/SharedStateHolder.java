/*
 * Holds one shared SharedState instance, created once when this class is first initialized.
 */
package app.sources;

import core.SharedState;

/**
 * Holder
 */
public abstract class SharedStateHolder {

  public final static SharedState state = new SharedState();
}
