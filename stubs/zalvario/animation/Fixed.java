// Stand-in for the game engine's zalvario.animation.Fixed (the engine's sources are not in this
// tree): an animatable fixed-point value; the editor only names the type (zalvario.sound.Playback).
package zalvario.animation;

public class Fixed
{
}
