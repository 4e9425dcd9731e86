package callera.sw.editors.scene.palette;

/**
 * What the pencil paints with: a block of tiles (TileBrush) or an actor type (ActorBrush).
 */
public abstract class Brush
{
}
