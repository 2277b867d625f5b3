/*
 * Mutable record for one chosen image or video: its Uris and paths, preview and rendered bitmaps,
 * edit settings, probed video properties and conversion state. VideoConverter works directly on
 * these public fields, saving originUri and realPath into sourceUri and previousPath before
 * converting, rewriting width, height, fps and frameCount to the output values, and either setting
 * isConverted or restoring the saved Uri and path at the end. logInfo writes the main properties
 * to the log in one block.
 */
package com.renbelia.uwedit.media;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renbelia.uwedit.EditData;
import com.renbelia.uwedit.filters.RedChMixFilterData;
import com.renbelia.uwedit.utils.LogUtils;

public class MediaData {
    public boolean isVideo;
    public Bitmap thumbnail;
    public Bitmap previewBitmap;
    public Bitmap presetBitmap;
    public Bitmap renderedBitmap;
    public Uri originUri;
    /**
     * Copy of originUri taken when a conversion starts; on failure it is put back into originUri.
     */
    public Uri sourceUri;
    public String realPath;
    /**
     * FFmpegKit read parameter built from sourceUri, used as the -i input of the command.
     */
    public String inputPath;
    /**
     * Copy of realPath taken when a conversion starts; on failure it is put back into realPath.
     */
    public String previousPath;
    public int listIndex;
    public String filename;
    public RedChMixFilterData filter;
    public EditData edits = new EditData();

    public int width;
    public int height;
    public long durationMs; //Milliseconds
    public float fps;
    public int frameCount;
    public String codec;
    public String colorFormat;
    public int bitrate;

    public boolean isConverted;
    public long trimStartMs;
    public long trimEndMs;
    public boolean needsConversion;
    public boolean isMp4;

    public void logInfo() {
        LogUtils.logInfo("MediaData", "MediaData:" +
                "\n******************************************************" +
                "Video? " + isVideo +
                "\nOriginURI: " + originUri + " (" + sourceUri + ")" +
                "\nFilename: " + filename +
                "\nRealPath: " + realPath +
                "\nDimensions: " + width + "x" + height +
                "\nDuration: " + durationMs +
                "\nFPS: " + fps +
                "\nFrames: " + frameCount +
                "\nCodec: " + codec +
                "\nColorFormat: " + colorFormat +
                "\nBitrate: " + bitrate +
                "\nIsConverted: " + isConverted +
                "\n******************************************************");
    }
}
