package com.renbelia.uwedit;

/**
 * Each value indexes the edit value arrays. Values run 0 to 26 without gaps, and EditTypeTotalCnt
 * (27) is the count, not an edit. A new type goes before it, and the count must be raised to
 * match.
 */
public enum EditType {
    // Primary edits
    EditAmount(0, "Color correction"),

    // Color mixer
    // Primary mix
    EditRed(1, "Red factor"),
    EditGreen(2, "Green factor"),
    EditBlue(3, "Blue factor"),

    // Secondary mix
    EditRedGreen(4, "Red <-> Green"),
    EditRedBlue(5, "Blue <-> Red"),
    EditYellowBlue(6, "Yellow <-> Blue"),

    // Offset
    EditRedOffset(7, "Red offset"),
    EditGreenOffset(8, "Green offset"),
    EditBlueOffset(9, "Blue offset"),

    // Misc
    EditSaturation(10, "Saturation"),

    EditSharpness(11, "Sharpness"),

    EditContrast(12, "Contrast"),
    EditExposure(13, "Exposure"),

    EditBrightness(14, "Brightness"),

    // Old color mixing
    EditAmountLegacy(15, "Color correction legacy"),

    EditHighlights(16, "Highlights"),
    EditShadows(17, "Shadows"),

    // 9 values for manual color mixing

    // Editable RedRed, RedGreen and RedBlue
    EditRedChRed(18, "Rr"),
    EditRedChGreen(19, "Rg"),
    EditRedChBlue(20, "Rb"),

    // Editable GreenRed, GreenGreen and GreenBlue
    EditGreenChRed(21, "Gr"),
    EditGreenChGreen(22, "Gg"),
    EditGreenChBlue(23, "Gb"),

    // Editable BlueRed, BlueGreen and BlueBlue
    EditBlueChRed(24, "Br"),
    EditBlueChGreen(25, "Bg"),
    EditBlueChBlue(26, "Bb"),

    // Total number of edit types
    EditTypeTotalCnt(27, "Total");

    private int value;
    private String label;

    EditType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getLabel() { return label; }

    public int getValue() {
        return value;
    }

    public static int getHighlightsValue() { return EditHighlights.getValue(); }
}
