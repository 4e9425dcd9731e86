package callera.core.api;

/**
 * Base interface for ALL Actors
 */

public interface Actor {

}
