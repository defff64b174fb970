// Stand-in for the album-media cipher of the song file format (its key schedule is not available
// here): album files (media type 5) cannot be read, so both calls refuse instead of decoding.
package com.welrafen.igrs;

public final class ScriptCrypt {

    private ScriptCrypt() {
    }

    /** Decodes an album field in place; refused by this stand-in. */
    public static void decodeAlbum(byte[] data, byte[] key) {
        throw new UnsupportedOperationException("album cipher not available");
    }

    /** Decodes the album header block in place; refused by this stand-in. */
    public static void decodeAlbumBlock(byte[] data, byte[] key) {
        throw new UnsupportedOperationException("album cipher not available");
    }
}
