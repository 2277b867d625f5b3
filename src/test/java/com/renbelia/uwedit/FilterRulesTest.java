/*
 * Checks the filter rules directly, without activities: RedShiftFilterCalc's automatic correction
 * on flat and gradient bitmaps, FilterManager's mapping of edit values onto its channel-mix and
 * main filters and the filter group it builds, and EditHandler's watermark overlay. Robolectric
 * supplies the Bitmap implementation and the application context.
 */
package com.renbelia.uwedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renbelia.uwedit.filters.FilterManager;
import com.renbelia.uwedit.filters.RedChMixFilterData;
import com.renbelia.uwedit.filters.RedShiftFilterCalc;
import com.renbelia.uwedit.filters.gpu.ImageLutFilter;
import com.renbelia.uwedit.media.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** The rules under the edits: the automatic correction, the edit-to-filter mapping and the watermark. */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

    private static Bitmap filled(int color, Bitmap.Config config) {
        // A 100x80 bitmap of one colour in the given pixel format.
        Bitmap bitmap = Bitmap.createBitmap(100, 80, config);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void automaticCorrectionFallsBackToDefaultsWhenAFactorRunsAway() {
        RedChMixFilterData defaults = new RedChMixFilterData();
        defaults.resetDefaults();
        // A flat picture has no spread to stretch: its factors exceed the threshold.
        for (Bitmap.Config config : new Bitmap.Config[]{Bitmap.Config.ARGB_8888, Bitmap.Config.RGB_565}) {
            // RGB_565 is included so the fallback still holds once colours are quantized to 5-6-5.
            RedChMixFilterData flat = new RedShiftFilterCalc().calculateFilter(filled(Color.rgb(30, 110, 140), config));
            assertEquals(defaults.describe(), flat.describe());
        }
    }

    @Test
    public void automaticCorrectionOfAnRgb565PictureFollowsItsColours() {
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // The same gradient as AppTestSupport.image at 100x80; 180 is width plus height.
        for (int y = 0; y < 80; y++)
            for (int x = 0; x < 100; x++)
                picture.setPixel(x, y, Color.rgb(20 + 40 * x / 100, 90 + 60 * y / 80, 120 + 60 * (x + y) / 180));
        RedChMixFilterData full = new RedShiftFilterCalc().calculateFilter(picture);
        RedChMixFilterData reduced = new RedShiftFilterCalc().calculateFilter(picture.copy(Bitmap.Config.RGB_565, false));
        // 5-6-5 bins are coarser, so the factors come out near the 8-bit ones, not at the fallback.
        assertEquals(full.greenFact, reduced.greenFact, 0.75);
        assertEquals(full.blueFact, reduced.blueFact, 0.75);
    }

    @Test
    public void editValuesMapOntoTheChannelMix() {
        FilterManager manager = new FilterManager(false);
        RedChMixFilterData values = new RedChMixFilterData();
        values.resetDefaults();
        manager.setFilterValuesFrom(values);
        // Nothing applies before the amount is set; 50 applies the factors at full strength.
        assertEquals(1f, manager.chMixFilter.getRedFromRed(), 1e-6);
        manager.setFilter(EditType.EditAmount, 50);
        manager.setFilter(EditType.EditRed, 35);
        manager.setFilter(EditType.EditRedBlue, 20);
        // Split as the full-strength factor, 1.46 here, plus EditRed 35/70 = 0.5; EditRedBlue 20
        // takes 20/100 = 0.2 off red-from-blue.
        assertEquals(1.46 + 0.5, manager.chMixFilter.getRedFromRed(), 1e-5);
        assertEquals(1.3 - 0.2, manager.chMixFilter.getRedFromBlue(), 1e-5);

        // The legacy correction writes the main filter, scaled by amount / 40.
        manager.setFilter(EditType.EditAmountLegacy, 40);
        // At amount 40 the scale is 40/40 = 1, so the main filter holds the legacy factors
        // unscaled.
        assertEquals(1.21, manager.mainFilter.getRedFromRed(), 1e-5);
        assertEquals(1.75, manager.mainFilter.getRedFromGreen(), 1e-5);

        // Reset returns both filters to identity: red-from-red 1, the cross terms 0.
        manager.resetFilters();
        assertEquals(1f, manager.chMixFilter.getRedFromRed(), 1e-6);
        assertEquals(0f, manager.chMixFilter.getRedFromBlue(), 1e-6);
        assertEquals(1f, manager.mainFilter.getRedFromRed(), 1e-6);
    }

    @Test
    public void watermarkIsAppendedOnlyWhenAskedAndSitsBottomLeft() {
        FilterManager manager = new FilterManager(false);
        List<GPUImageFilter> plain = manager.createFilterGroup(false).getFilters();
        // Without the watermark the group has eight filters; with it a ninth, an ImageLutFilter,
        // goes last. Building plain again afterwards gives eight, so the flag does not stay with
        // the manager.
        assertEquals(8, plain.size());
        assertFalse(plain.get(7) instanceof ImageLutFilter);
        List<GPUImageFilter> marked = manager.createFilterGroup(true).getFilters();
        assertEquals(9, marked.size());
        assertTrue(marked.get(8) instanceof ImageLutFilter);
        assertEquals(8, manager.createFilterGroup(false).getFilters().size());

        // 400x300 media, scale 0.2 (setting 6 of 10) of a 4:1 watermark: 80x20 at the bottom left.
        EditHandler handler = new EditHandler(RuntimeEnvironment.getApplication());
        MediaData media = new MediaData();
        media.width = 400;
        media.height = 300;
        media.previewBitmap = filled(Color.BLUE, Bitmap.Config.ARGB_8888);
        handler.getMediaItems().add(media);
        // A 4x1 all-red bitmap gives the 4:1 watermark shape.
        handler.setDefaultWatermark(Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 4, 1, Bitmap.Config.ARGB_8888));
        handler.setWatermarkScale(6);
        Bitmap preview = handler.buildWatermarkOverlay();
        // The overlay takes the media's 400 px width, not the 100 px preview bitmap's.
        assertEquals(400, preview.getWidth());
        // Points inside the 80x20 box at the bottom left (x below 80, y from 280 down) are red;
        // (50, 270) above it and (100, 297) right of it stay transparent.
        assertEquals(Color.RED, preview.getPixel(2, 297));
        assertEquals(Color.RED, preview.getPixel(50, 285));
        assertEquals(0, Color.alpha(preview.getPixel(50, 270)));
        assertEquals(0, Color.alpha(preview.getPixel(100, 297)));
    }
}
