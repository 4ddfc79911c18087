package ng.jiji.app.windows.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CropImageActivityTest {

    @Test
    public void cropRectCentresTheLargestRectangleOfTheAspect() {
        // wide source, 5:4 cut: full height, width cut down and centred
        assertArrayEquals(new int[]{250, 0, 1000, 800}, CropImageActivity.cropRect(1500, 800, 5, 4));
        // tall source, square cut
        assertArrayEquals(new int[]{0, 100, 400, 400}, CropImageActivity.cropRect(400, 600, 1, 1));
        // no aspect: the whole image
        assertArrayEquals(new int[]{0, 0, 300, 200}, CropImageActivity.cropRect(300, 200, 0, 0));
    }

    @Test
    public void scaleForFitsTheMaximumSize() {
        assertEquals(0.5f, CropImageActivity.scaleFor(3000, 2400, 1500, 1200), 1e-6);
        assertEquals(0.25f, CropImageActivity.scaleFor(2000, 2000, 1500, 500), 1e-6);
        assertEquals(1f, CropImageActivity.scaleFor(400, 300, 1500, 1200), 1e-6);
        assertEquals(1f, CropImageActivity.scaleFor(4000, 3000, 0, 0), 1e-6);
    }
}
