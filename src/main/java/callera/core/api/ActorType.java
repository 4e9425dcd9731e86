package callera.core.api;

/**
 * Represents a class of Actor.
 * Every Actor is associated with an ActorType, which in the Callera GUI
 * is associated with sprites, default shapes and properties.
 */
public interface ActorType {
    /**
     * These are fixed type name strings that can be compared against getName.
     */
    public static final String TILE = "Tile";
    public static final String CAMERA = "Camera";
    
    public String getName();
}
