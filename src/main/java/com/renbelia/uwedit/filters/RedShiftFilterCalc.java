/*
 * Derives red-channel-mix coefficients from a bitmap. calculateFilter sets per-channel maxima from
 * the bitmap config and computes the mean colour. It then searches for the hue-rotation angle at
 * which the mixed red of that mean reaches 60, and builds histograms with that rotation applied to
 * red. For each channel it finds the widest gap between sparse bins and turns that span into a
 * scale and an offset. The maxRed, maxGreen and maxBlue fields are state shared by buildHistogram,
 * findExtremes and the final arithmetic, and calculateFilter writes them first.
 */
package com.renbelia.uwedit.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renbelia.uwedit.utils.LogUtils;

import java.util.ArrayList;

public class RedShiftFilterCalc {

    /**
     * Largest value a channel can hold: 255 for ARGB_8888, and 31/63/31 for RGB_565. Any other
     * config keeps the values left by the previous call.
     */
    private int maxRed = 255;
    private int maxGreen = 255;
    private int maxBlue = 255;

    /**
     * If redChRedFact, greenFact or blueFact comes out above this, the result is replaced by the
     * defaults.
     */
    private double threshold = 5;


    /**
     * Per-channel min..max span chosen by findExtremes.
     */
    private class ChannelRanges {
        Range2 redRange;
        Range2 greenRange;
        Range2 blueRange;

        ChannelRanges() {
            redRange = new Range2();
            greenRange = new Range2();
            blueRange = new Range2();
        }
    }

    /**
     * Ascending bin indices per channel, bracketed by 0 and the channel max. A repeated index at
     * either end gives a gap of 0, which never wins in findExtremes.
     */
    private class ChannelPoints {
        public ArrayList<Integer> redPoints;
        public ArrayList<Integer> greenPoints;
        public ArrayList<Integer> bluePoints;

        ChannelPoints() {
            redPoints = new ArrayList<>();
            greenPoints = new ArrayList<>();
            bluePoints = new ArrayList<>();
        }

    }

    private class Range2 {
        public int min;
        public int max;
    }

    private class Histogram {
        public int[] redCounts;
        public int[] greenCounts;
        public int[] blueCounts;

        Histogram(int maxRedColor, int maxGreenColor, int maxBlueColor) {
            redCounts = new int[maxRedColor];
            greenCounts = new int[maxGreenColor];
            blueCounts = new int[maxBlueColor];
        }
    }

    private class ColorVector {
        public double red;
        public double green;
        public double blue;

        ColorVector() {
            red = 0.0;
            green = 0.0;
            blue = 0.0;
        }

        ColorVector(double red, double green, double blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }


    private Histogram buildHistogram(Bitmap bitmap, int angle) {
        // Each array gets max + 1 bins, so every value 0..max, including max itself, has a bin.
        Histogram histogram = new Histogram(this.maxRed + 1, this.maxGreen + 1, this.maxBlue + 1);

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                ColorVector pixelVec = new ColorVector();
                // getPixel gives 8-bit ARGB for every config; anything other than ARGB_8888 is
                // taken down to the 5-6-5 bit depths
                pixelVec.red = (bitmap.getConfig() == Bitmap.Config.ARGB_8888) ? Color.red(pixel) : Color.red(pixel) >> 3;
                pixelVec.green = (bitmap.getConfig() == Bitmap.Config.ARGB_8888) ? Color.green(pixel) : Color.green(pixel) >> 2;
                pixelVec.blue = (bitmap.getConfig() == Bitmap.Config.ARGB_8888) ? Color.blue(pixel) : Color.blue(pixel) >> 3;
                // The three rotated terms summed, with green weighted by maxRed/maxGreen to bring
                // it into red's range, give the new red, clamped to [0, maxRed]. The weight is 1
                // for ARGB_8888 and 31/63 ≈ 0.49 for RGB_565. Green and blue keep their unrotated
                // values.
                ColorVector rotatedVec = rotateYiq(pixelVec, angle);
                pixelVec.red = Math.min(this.maxRed, Math.max(0, rotatedVec.red + ((float) this.maxRed / this.maxGreen) * rotatedVec.green + rotatedVec.blue));
                histogram.redCounts[(int) Math.round(pixelVec.red)]++;
                // Green and blue hold whole numbers, so the cast loses nothing. Only red needs
                // rounding.
                histogram.greenCounts[(int) pixelVec.green]++;
                histogram.blueCounts[(int) pixelVec.blue]++;
            }
        }
        return histogram;
    }

    /**
     * Averages the 8-bit values from Color over all pixels, whatever the config. The sums are
     * longs so that large images don't overflow.
     */
    private ColorVector computeImageMean(Bitmap bitmap) {
        long red = 0;
        long green = 0;
        long blue = 0;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
            }
        }
        int imageSize = bitmap.getHeight() * bitmap.getWidth();
        return new ColorVector(red / (double) imageSize, green / (double) imageSize, blue / (double) imageSize);
    }

    // Per channel, the widest gap between two consecutive sparse histogram bins
    private ChannelRanges findExtremes(ChannelPoints channelPoints) {
        ChannelRanges channelRanges = new ChannelRanges();
        channelRanges.redRange.max = this.maxRed;
        channelRanges.greenRange.max = this.maxGreen;
        channelRanges.blueRange.max = this.maxBlue;
        // Strict > keeps the first of equally wide gaps. If no gap is positive, min stays at its
        // field default of 0 and max stays at the channel max. Example: red points [0, 3, 4, 20,
        // 31] give gaps 3, 1, 16, 11, so the range is 4..20.
        int maxDiff = 0;
        for (int i = 1; i < channelPoints.redPoints.size(); i++) {
            int delta = channelPoints.redPoints.get(i) - channelPoints.redPoints.get(i - 1);
            if (delta > maxDiff) {
                channelRanges.redRange.max = channelPoints.redPoints.get(i);
                channelRanges.redRange.min = channelPoints.redPoints.get(i - 1);
                maxDiff = delta;
            }
        }
        maxDiff = 0;
        for (int i = 1; i < channelPoints.greenPoints.size(); i++) {
            int delta = channelPoints.greenPoints.get(i) - channelPoints.greenPoints.get(i - 1);
            if (delta > maxDiff) {
                channelRanges.greenRange.max = channelPoints.greenPoints.get(i);
                channelRanges.greenRange.min = channelPoints.greenPoints.get(i - 1);
                maxDiff = delta;
            }
        }
        maxDiff = 0;
        for (int i = 1; i < channelPoints.bluePoints.size(); i++) {
            int delta = channelPoints.bluePoints.get(i) - channelPoints.bluePoints.get(i - 1);
            if (delta > maxDiff) {
                channelRanges.blueRange.max = channelPoints.bluePoints.get(i);
                channelRanges.blueRange.min = channelPoints.bluePoints.get(i - 1);
                maxDiff = delta;
            }
        }
        return channelRanges;
    }

    /**
     * Each factor is one term of the red row of a hue rotation built on the luma weights
     * 0.299/0.587/0.114. Summing the three results gives the rotated red. At angle 0, cs = 1 and
     * sn = 0, so the factors are 1, 0 and 0 and the pixel maps to (r, 0, 0).
     */
    private ColorVector rotateYiq(ColorVector pixel, int angle) {
        double rads = angle * Math.PI / 180.0d;
        double cs = Math.cos(rads);
        double sn = Math.sin(rads);

        ColorVector colorVec = new ColorVector();
        colorVec.red = (0.299d + 0.701d * cs + 0.168d * sn) * pixel.red;
        colorVec.green = (0.587d - 0.587d * cs + 0.330d * sn) * pixel.green;
        colorVec.blue = (0.114d - 0.114d * cs - 0.497d * sn) * pixel.blue;
        return colorVec;
    }

    public RedChMixFilterData calculateFilter(Bitmap bitmap) {
        ChannelRanges channelRanges;
        int angle;
        RedChMixFilterData redChMixFilterData = new RedChMixFilterData();
        ColorVector imageMean;
        ColorVector unitRotated;
        if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            this.maxRed = 31;
            this.maxGreen = 63;
            this.maxBlue = 31;
        } else if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            this.maxRed = 255;
            this.maxGreen = 255;
            this.maxBlue = 255;
        }
        LogUtils.logInfo("RedShiftFitlerCalc", "RGB max values: " + this.maxRed + " " + this.maxGreen + " " + this.maxBlue);
        imageMean = computeImageMean(bitmap);
        LogUtils.logInfo("RedShiftFitlerCalc", "BitmapConfigName: " + bitmap.getConfig().name());
        LogUtils.logInfo("RedShiftFitlerCalc", "Image mean: " + imageMean.red + " " + imageMean.green + " " + imageMean.blue);
        angle = 0;
        double red = imageMean.red;

        // Raise the rotation angle until the mixed red of the mean colour reaches 60, giving up after 120 steps
        while (red < 60.0) {
            ColorVector pixelRot = rotateYiq(imageMean, angle);
            red = pixelRot.red + pixelRot.green * ((float) this.maxRed / this.maxGreen) + pixelRot.blue;
            angle++;
            if (angle > 120) {
                // Forces the loop to end with angle at 121.
                red = 60.0;
            }
        }
        // One two-thousandth of the pixel count, e.g. 1000×1000 pixels gives 500.
        double noiseLevel = (double) (bitmap.getWidth() * bitmap.getHeight()) / 2000;
        Histogram histogram = buildHistogram(bitmap, angle);
        LogUtils.logInfo("RedShiftFitlerCalc", "Hist: ");
        for (int i = 0; i < histogram.redCounts.length; i++) {
            LogUtils.logInfo("RedShiftFitlerCalc", "" + histogram.redCounts[i]);
        }
        ChannelPoints channelPoints = new ChannelPoints();
        // 0 is added first and max last, so the first and last gaps reach the ends of the range.
        channelPoints.redPoints.add(0);
        channelPoints.greenPoints.add(0);
        channelPoints.bluePoints.add(0);

        // Collect the bins that hold hardly more pixels than the noise level
        for (int i = 0; i < 256; i++) {
            // A bin counts as sparse when its count is below noiseLevel + 2. The i <= max guard
            // keeps the index inside the smaller RGB_565 arrays while the loop runs to 255.
            if (i <= this.maxRed && histogram.redCounts[i] - noiseLevel < 2.0) {
                channelPoints.redPoints.add(i);
            }
            if (i <= this.maxGreen && histogram.greenCounts[i] - noiseLevel < 2.0) {
                channelPoints.greenPoints.add(i);
            }
            if (i <= this.maxBlue && histogram.blueCounts[i] - noiseLevel < 2.0) {
                channelPoints.bluePoints.add(i);
            }
        }
        channelPoints.redPoints.add(this.maxRed);
        channelPoints.greenPoints.add(this.maxGreen);
        channelPoints.bluePoints.add(this.maxBlue);

        channelRanges = findExtremes(channelPoints);
        // Rotating (1, 1, 1) gives the weights that red, green and blue contribute to the new red
        // at the chosen angle.
        unitRotated = rotateYiq(new ColorVector(1.0, 1.0, 1.0), angle);

        ColorVector colorFact = new ColorVector();
        // The scale stretches min..max onto the full max + 1 span. Example: red range 4..20 with
        // maxRed 31 gives 32 / 16 = 2.0.
        colorFact.red = (float) (this.maxRed + 1) / (channelRanges.redRange.max - channelRanges.redRange.min);
        colorFact.green = (float) (this.maxGreen + 1) / (channelRanges.greenRange.max - channelRanges.greenRange.min);
        colorFact.blue = (float) (this.maxBlue + 1) / (channelRanges.blueRange.max - channelRanges.blueRange.min);
        ColorVector colorOffset = new ColorVector();
        // -min is normalised to [0, 1] and then scaled, so an input at min maps to 0. For the
        // 4..20 example, -4/32 · 2.0 = -0.25.
        colorOffset.red = ((float) -channelRanges.redRange.min / (this.maxRed + 1)) * colorFact.red;
        colorOffset.green = ((float) -channelRanges.greenRange.min / (this.maxGreen + 1)) * colorFact.green;
        colorOffset.blue = ((float) -channelRanges.blueRange.min / (this.maxBlue + 1)) * colorFact.blue;

        ColorVector shiftAdjust = new ColorVector();
        // All three red-mix terms use the red scale, and blue gets an extra 1.2 weight.
        shiftAdjust.red = unitRotated.red * colorFact.red;
        shiftAdjust.green = unitRotated.green * colorFact.red;
        shiftAdjust.blue = unitRotated.blue * colorFact.red * 1.2;
        redChMixFilterData.redChRedFact = shiftAdjust.red;
        redChMixFilterData.redChGreenFact = shiftAdjust.green;
        redChMixFilterData.redChBlueFact = -shiftAdjust.blue;
        redChMixFilterData.redOffset = colorOffset.red;
        redChMixFilterData.greenFact = colorFact.green;
        redChMixFilterData.greenOffset = colorOffset.green;
        redChMixFilterData.blueFact = colorFact.blue;
        redChMixFilterData.blueOffset = colorOffset.blue;

        LogUtils.logInfo("RedShiftFitlerCalc", redChMixFilterData.describe());

        // Only these three scales are checked. The offsets and the green and blue red-mix terms
        // are not checked.
        if (redChMixFilterData.redChRedFact > threshold || redChMixFilterData.greenFact > threshold || redChMixFilterData.blueFact > threshold) {
            LogUtils.logInfo("RedShiftFitlerCalc", "Invalid filter data calculated, resetting to default");
            redChMixFilterData.resetDefaults();
        }
        return redChMixFilterData;
    }
}
