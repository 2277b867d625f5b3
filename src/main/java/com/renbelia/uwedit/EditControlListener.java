package com.renbelia.uwedit;

/**
 * The loading screen and progress bars that saving and converting drive; each call changes a
 * single property.
 */
public interface EditControlListener {
    void showLoading(String text);
    void setProgressBarsVisible(boolean progressVisible, boolean batchProgressVisible);
    void onSaveComplete();
    void setBatchMax(int max);
    void setLoadingScreenVisible(boolean visible);
    void setCurrentProgress(int progress);
    void setBatchProgress(int progress);
    void setCancelVisible(boolean visible);
    void setProgressMax(int max);
}
