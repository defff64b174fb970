// Stand-in for the SVGA player's video entity (outside code that no registry serves): holds the
// bytes of one animation file as read by SVGAParser. It decodes no frames, so the video has no
// frames and no size.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final byte[] data;
    private final SVGARect videoSize = new SVGARect(0, 0, 0, 0);
    private final int fps = 20;
    private final int frames = 0;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public SVGARect getVideoSize() {
        return videoSize;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
