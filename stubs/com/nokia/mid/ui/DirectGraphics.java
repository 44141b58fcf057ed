// Stand-in for the phone's own Nokia UI API, which no registry serves: the type of the extended
// graphics context; the game calls none of its drawing members.
package com.nokia.mid.ui;

/**
 * Empty here, unlike Nokia's DirectGraphics, which declares drawing and pixel methods.
 */
public interface DirectGraphics {
}
