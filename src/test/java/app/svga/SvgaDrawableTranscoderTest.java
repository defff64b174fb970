package app.svga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SvgaDrawableTranscoderTest {

    @Test
    public void drawableHoldsTheEntityAndReportsTheSourceSize() {
        SVGAVideoEntity entity = new SVGAVideoEntity(new byte[] {1, 2, 3});
        Resource<SVGADrawable> drawable = new SvgaDrawableTranscoder()
                .transcode(new SvgaEntityResource(entity, 42), new Options());
        assertSame(entity, drawable.get().getVideoItem());
        assertEquals(42, drawable.getSize());
    }
}
