package scripts;

// Names every behaviour class so the compiler links it into the game.
[YOUR_CLASSES]

class MyScripts
{
}
