package com.renbelia.uwedit.filter.api;

/**
 * A filter whose effect is set by one amount.
 */
public interface OpacityAdjustable {

    /**
     * Sets how strongly the filter acts.
     * @param amount the scaled edit value
     */
    void setAmount(float amount);
}
