/*
 * Holds the coefficients of a red-channel mix: red is built from the red, green and blue inputs
 * plus an offset, while green and blue each get a scale and an offset. RedShiftFilterCalc fills
 * these fields and falls back to resetDefaults when its result fails a threshold.
 */
package com.renbelia.uwedit.filters;

public class RedChMixFilterData {
    public double redChRedFact;
    public double redChGreenFact;
    public double redChBlueFact;
    public double redOffset;
    public double greenFact;
    public double greenOffset;
    public double blueFact;
    public double blueOffset;

    /**
     * Fixed fallback set, used when a computed red-from-red, green or blue scale exceeds the
     * calculator's threshold.
     */
    public void resetDefaults() {
        redChRedFact = 1.46;
        redChGreenFact = 2.4;
        redChBlueFact = 1.3;
        redOffset = -0.17;
        greenFact = 1.505;
        greenOffset = -0.24;
        blueFact = 1.24;
        blueOffset = -0.23;
    }

    /**
     * Lists every field, one per line, for the log.
     */
    public String describe() {
        String description = "RedChMixFilterData:\n";
        description += "redChRedFact: " + redChRedFact + "\n";
        description += "redChGreenFact: " + redChGreenFact + "\n";
        description += "redChBlueFact: " + redChBlueFact + "\n";
        description += "redOffset: " + redOffset + "\n";
        description += "greenFact: " + greenFact + "\n";
        description += "greenOffset: " + greenOffset + "\n";
        description += "blueFact: " + blueFact + "\n";
        description += "blueOffset: " + blueOffset + "\n";
        return description;
    }

}
