/*
 * Checks the three Glide ResourceDecoders from SvgaDecoders. The stream and file decoders each
 * give an SVGAVideoEntity whose data equals the source bytes, with a resource size equal to that
 * byte count. The ByteBuffer decoder reports that it does not handle buffers, yet still decodes
 * from the buffer's current position when called. An empty stream is expected to fail with
 * IOException.
 */
package app.svga;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SvgaDecodersTest {
    /**
     * Plain ASCII bytes are enough here, since the tests compare only the stored data and its
     * length.
     */
    private static final byte[] DATA = "svga file bytes, plain".getBytes();

    @Test
    public void streamAndFileSourcesDecodeToAnEntityOfTheirBytes() throws IOException {
        ResourceDecoder<InputStream, SVGAVideoEntity> stream = SvgaDecoders.INSTANCE.streamDecoder();
        InputStream in = new ByteArrayInputStream(DATA);
        assertTrue(stream.handles(in, new Options()));
        Resource<SVGAVideoEntity> fromStream = stream.decode(in, 0, 0, new Options());
        assertArrayEquals(DATA, fromStream.get().getData());
        assertEquals(DATA.length, fromStream.getSize());

        // The temp file holds the same bytes, so both sources can be checked against one array.
        File file = File.createTempFile("anim", ".svga");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(DATA);
        }
        Resource<SVGAVideoEntity> fromFile = SvgaDecoders.INSTANCE.fileDecoder().decode(file, 0, 0, new Options());
        assertArrayEquals(DATA, fromFile.get().getData());
        assertEquals(DATA.length, fromFile.getSize());
    }

    @Test
    public void byteBuffersAreDeclinedButDecodeFromTheirPosition() throws IOException {
        ResourceDecoder<ByteBuffer, SVGAVideoEntity> decoder = SvgaDecoders.INSTANCE.byteBufferDecoder();
        ByteBuffer buffer = ByteBuffer.wrap(DATA);
        // Moving the position to 5 skips the first five bytes, so the expected size is DATA.length
        // minus 5.
        buffer.position(5);
        assertFalse(decoder.handles(buffer, new Options()));
        Resource<SVGAVideoEntity> resource = decoder.decode(buffer, 0, 0, new Options());
        assertEquals(DATA.length - 5, resource.getSize());
        assertEquals(DATA.length - 5, resource.get().getData().length);
    }

    @Test(expected = IOException.class)
    public void anEmptySourceFailsTheLoad() throws IOException {
        SvgaDecoders.INSTANCE.streamDecoder().decode(new ByteArrayInputStream(new byte[0]), 0, 0, new Options());
    }
}
