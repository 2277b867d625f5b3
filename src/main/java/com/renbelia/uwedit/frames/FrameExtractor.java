/*
 * Reads one still frame from a video file. extract turns a frame number into a timestamp, asks a
 * fresh FFmpegMediaMetadataRetriever for the frame closest to it, and releases the retriever
 * before returning.
 */
package com.renbelia.uwedit.frames;

import android.graphics.Bitmap;

import com.renbelia.uwedit.media.MediaData;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Reads single video frames from media.realPath with FFmpegMediaMetadataRetriever.
 */
public class FrameExtractor {
    /**
     * The given frame number of the video, taken at frame / fps seconds (0 when fps is unknown).
     */
    public Bitmap extract(MediaData media, int frame) {
        long timeUs = media.fps > 0 ? (long) (frame / media.fps * 1000000.0) : 0;

        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(media.realPath);
            return retriever.getFrameAtTime(timeUs, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
        } finally {
            // Released in finally, so the native retriever is freed even when opening the file or
            // decoding throws.
            retriever.release();
        }
    }
}
