// Stand-in for the handset maker's full-screen Canvas base class, which is not to be had here.
// CalculatorScreen uses only Canvas members through it. It stays out of full-screen mode, so that
// the screen's commands remain on the emulator's soft keys.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
}
