// Stand-in for the phone's own Nokia UI API, which no registry serves: hands out the extended
// graphics context of a Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics graphics) {
		// A new empty object on every call, tied to nothing, whereas Nokia's returns a context
		// that draws on the given Graphics.
		return new DirectGraphics() {
		};
	}
}
