/*
 * Marker interface for a sound clip; it declares no methods of its own.
 */
package callera.core.api;

public interface SoundClip {
}
