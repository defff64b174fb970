// Stand-in for the SVGA player's click area listener (outside code that no registry serves).
package com.opensource.svgaplayer;

public interface SVGAClickAreaListener {
    void onClick(String clickKey);
}
