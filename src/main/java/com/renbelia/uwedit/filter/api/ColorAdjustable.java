/*
 * Setters for a channel-mixing filter's coefficients: per-channel scale, inverse scale and offset,
 * plus cross-channel weights into red and from red into blue; only the three red weights can be
 * read back.
 */
package com.renbelia.uwedit.filter.api;

public interface ColorAdjustable {

    void setBlueInvScale(float blueInvScale);

    void setGreenScale(float greenScale);

    float getRedFromGreen();

    void setBlueOffset(float blueOffset);

    void setRedFromBlue(float redFromBlue);

    float getRedFromRed();

    void setRedFromRed(float redFromRed);

    void setGreenOffset(float greenOffset);

    float getRedFromBlue();

    void setBlueFromRed(float blueFromRed);

    void setRedOffset(float redOffset);

    void setBlueScale(float blueScale);

    void setGreenInvScale(float greenInvScale);

    void setRedFromGreen(float redFromGreen);

}
