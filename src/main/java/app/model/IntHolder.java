/*
 * Immutable wrapper for one int value, set once in the constructor.
 */
package app.model;

/**
 * Holder & value class
 */
public final class IntHolder {
  public final int value;
  public IntHolder(int value) {
    this.value = value;
  }
}
