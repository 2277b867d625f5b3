// Stand-in for ffmpeg-kit's Statistics: values parsed from an ffmpeg progress line ("frame=  12 fps=...").
package com.arthenica.ffmpegkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Statistics {
    private static final Pattern PAIR = Pattern.compile("(\\w+)=\\s*(\\S+)");

    private final Map<String, String> values = new LinkedHashMap<>();
    private int videoFrameNumber;

    /** Parses a progress line of ffmpeg's stderr. */
    Statistics(String line) {
        Matcher m = PAIR.matcher(line);
        while (m.find()) {
            values.put(m.group(1), m.group(2));
        }
        try {
            videoFrameNumber = Integer.parseInt(values.get("frame"));
        } catch (NumberFormatException e) {
            videoFrameNumber = 0;
        }
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    @Override
    public String toString() {
        return "Statistics" + values;
    }
}
