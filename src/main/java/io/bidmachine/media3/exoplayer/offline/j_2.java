/*
 * Declares an empty abstract class with no members or behaviour.
 */
package io.bidmachine.media3.exoplayer.offline;

public abstract class j_2 {
}
