package com.renbelia.uwedit;

import com.renbelia.uwedit.media.MediaData;

import java.util.ArrayList;

/**
 * Notified when media items are added or the current media changes.
 */
public interface MediaListener {
    void addMedia(ArrayList<MediaData> mediaItems);
    void onMediaChanged();
}
