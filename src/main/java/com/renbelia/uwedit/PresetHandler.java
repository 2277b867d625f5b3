/*
 * Keeps two kinds of edit presets behind one index, with built-ins first: fixed presets built from
 * presetTable, and up to ten custom slots kept in the default SharedPreferences. The constructor
 * builds the built-ins and then reads every custom slot whose "preset_<i>set" flag is true from
 * keys "preset_<i>edit<e>". Saving copies edit values into the lowest unflagged slot and writes
 * its flag and values. Removing clears the flag and zeroes the stored values. The preference flags
 * decide which slots count as used, found or full, so each of those checks reads preferences
 * again.
 */
package com.renbelia.uwedit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renbelia.uwedit.filters.RedChMixFilterData;
import com.renbelia.uwedit.media.MediaData;
import com.renbelia.uwedit.utils.LogUtils;

import java.util.ArrayList;

/**
 * Handles loading/saving/removing of custom user presets.
 */
public class PresetHandler {
    private final String tag = "PresetHandler";
	/**
	 * Caps the custom slots; it is also the length of customPresets and bounds the slot number
	 * used in preference keys to 0..9.
	 */
	private final int MAX_PRESET_SLOTS=10;
	
	/**
	 * One slot per presetTable row, in table order, so a row's position is its combined preset
	 * index.
	 */
	private ArrayList<PresetSlot> presets = new ArrayList<PresetSlot>();
	/**
	 * Element i matches preference keys "preset_i..." and combined index getBuiltInPresetCount() +
	 * i; after construction no element is null.
	 */
	private PresetSlot [] customPresets = new PresetSlot[MAX_PRESET_SLOTS];

	private SharedPreferences prefs;
	private RedChMixFilterData filterValues;


	/**
	 * Pairs an edit type with the value a built-in preset gives it.
	 */
	private class PresetEntry
	{
		public EditType editType;
		public int value;
		public PresetEntry(EditType type, int val)
		{
			this.editType = type;
			this.value = val;
		}
	}
	/**
	 * Each row is one built-in preset; a type a row leaves out stays 0 because a fresh EditData is
	 * zeroed, so the first row means EditAmount 50 and every other edit 0. The seven rows become
	 * built-in indices 0 to 6.
	 */
	private final PresetEntry[][] presetTable = new PresetEntry[][]
    {
        {
            new PresetEntry(EditType.EditAmount, 50),
        },
        {
            new PresetEntry(EditType.EditAmount, 55),
            new PresetEntry(EditType.EditRed,    -1),
            new PresetEntry(EditType.EditGreen,  -15),
            new PresetEntry(EditType.EditBlue,   -8),
            new PresetEntry(EditType.EditRedGreen,  -27),
            new PresetEntry(EditType.EditRedBlue,  -1),
            new PresetEntry(EditType.EditYellowBlue,  0),
            new PresetEntry(EditType.EditRedOffset,  -6),
            new PresetEntry(EditType.EditGreenOffset,  18),
            new PresetEntry(EditType.EditBlueOffset,  0),
            new PresetEntry(EditType.EditSaturation,  0),
            new PresetEntry(EditType.EditSharpness,  15),
            new PresetEntry(EditType.EditContrast,  10),
            new PresetEntry(EditType.EditExposure,  0),
        },
        {
            new PresetEntry(EditType.EditAmount, 58),
            new PresetEntry(EditType.EditRed,    10),
            new PresetEntry(EditType.EditGreen,  -12),
            new PresetEntry(EditType.EditBlue,   20),
            new PresetEntry(EditType.EditRedGreen,  19),
            new PresetEntry(EditType.EditRedBlue,  15),
            new PresetEntry(EditType.EditYellowBlue,  -19),
            new PresetEntry(EditType.EditRedOffset,  0),
            new PresetEntry(EditType.EditGreenOffset,  0),
            new PresetEntry(EditType.EditBlueOffset,  -4),
            new PresetEntry(EditType.EditSaturation,  15),
            new PresetEntry(EditType.EditSharpness,  15),
            new PresetEntry(EditType.EditContrast,  10),
            new PresetEntry(EditType.EditExposure,  0),
        },
        {
            new PresetEntry(EditType.EditAmount, 50),
            new PresetEntry(EditType.EditRed,    0),
            new PresetEntry(EditType.EditGreen,  1),
            new PresetEntry(EditType.EditBlue,   0),
            new PresetEntry(EditType.EditRedGreen,  -38),
        },
        {
            new PresetEntry(EditType.EditAmountLegacy, 46),
            new PresetEntry(EditType.EditRed,  20),
            new PresetEntry(EditType.EditGreen,  0),
            new PresetEntry(EditType.EditBlue,   -5),
            new PresetEntry(EditType.EditRedGreen,  8),
            new PresetEntry(EditType.EditRedBlue,  -15),
            new PresetEntry(EditType.EditYellowBlue,  0),
            new PresetEntry(EditType.EditSaturation,  20),
            new PresetEntry(EditType.EditSharpness,  15),
            new PresetEntry(EditType.EditContrast,  15),
            new PresetEntry(EditType.EditExposure,  5),
        },

        {
            new PresetEntry(EditType.EditAmount, 33),
            new PresetEntry(EditType.EditRed,    -34),
            new PresetEntry(EditType.EditGreen,  0),
            new PresetEntry(EditType.EditBlue,   28),
            new PresetEntry(EditType.EditRedGreen,  -50),
            new PresetEntry(EditType.EditRedBlue,  -2),
            new PresetEntry(EditType.EditYellowBlue,  -55),
            new PresetEntry(EditType.EditRedOffset,  -18),
            new PresetEntry(EditType.EditGreenOffset,  -2),
            new PresetEntry(EditType.EditBlueOffset,  -24),
            new PresetEntry(EditType.EditSaturation,  9),
            new PresetEntry(EditType.EditSharpness,  10),
            new PresetEntry(EditType.EditContrast,  20),
            new PresetEntry(EditType.EditExposure,  0),
        },
        {
            new PresetEntry(EditType.EditAmount,  45),
            new PresetEntry(EditType.EditRedGreen,  -15),
            new PresetEntry(EditType.EditRedBlue,  27),
            new PresetEntry(EditType.EditGreen,  6),
            new PresetEntry(EditType.EditBlue,  -5),
            new PresetEntry(EditType.EditGreenOffset,  -26),
            new PresetEntry(EditType.EditBlueOffset,  -32),
            new PresetEntry(EditType.EditSaturation,  0),
            new PresetEntry(EditType.EditSharpness,  0),
            new PresetEntry(EditType.EditContrast,  0),
            new PresetEntry(EditType.EditExposure,  0),
        }
    };

    /**
     * Needs a Context only to reach the default shared preferences that hold the custom presets.
     */
    public PresetHandler (Context context)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        loadDefaultPresets();
        initCustomPresets();
    }

    private class PresetSlot
    {
        EditData data = new EditData ();
        boolean active = true;

        /**
         * Writes at the type's getValue(), so that value must be below EditTypeTotalCnt or the
         * array write throws.
         */
        public void setValue(EditType e, int val)
        {
            data.values[e.getValue()] = val;
        }

    }
    // Load
    private void initCustomPresets()
    {
        // Every slot gets a fresh zeroed PresetSlot first, so an unflagged slot reads as all-zero
        // edits; a flagged slot takes each stored value, defaulting to 0 when a key is missing.
        for(int i = 0; i < MAX_PRESET_SLOTS; i++)
        {
            customPresets[i] = new PresetSlot();
            if(isCustomPresetSet(i)){
                LogUtils.logInfo(tag, "Adding custom preset "+i);
                for(int edit = 0; edit < EditType.EditTypeTotalCnt.getValue(); edit++)
                {
                    int val = prefs.getInt("preset_"+i+"edit"+edit, 0);
                    customPresets[i].data.values[edit] = val;
                }
            }
        }
    }
    private void loadDefaultPresets()
    {
        // Clearing first lets setFilterValues call this again without appending a second copy of
        // every built-in.
        presets.clear();
        for(PresetEntry [] table : presetTable)
        {
            PresetSlot slot = new PresetSlot();
            for(PresetEntry entry : table)
            {
                int idx = entry.editType.getValue();
                // The index comes from the edit type's value, so row order does not matter; a type
                // listed twice keeps its last value.
                slot.data.values[idx] = entry.value;
            }
            presets.add(slot);
        }
    }

    /**
     * Returns the new preset's combined index or -1 on failure; for example, with 7 built-ins and
     * slot 2 the lowest free one, the result is 9.
     */
    private int storeCustomPreset(EditData data)
    {
        String errorString = "";
        int idx = -1;
        // Fullness counts the set flags in preferences, not the in-memory slots.
        if(isCustomPresetsFull())
            errorString += "Failed to save custom preset, presets are full!";
        else if((idx = findFreeIndex()) == -1)
            errorString += "Failed to get free index for custom preset!";
        else
        {
            LogUtils.logInfo(tag, "Saving custom preset at index " + idx);
            customPresets[idx] = new PresetSlot();
            // Swaps in a new zeroed array sized to EditTypeTotalCnt.
            customPresets[idx].data.values = new int[EditType.EditTypeTotalCnt.getValue()];

            for(int i = 0; i < data.values.length; i++)
            {
                // Value i goes to EditType.values()[i].getValue(), which is position i only while
                // each constant's value equals its position in the enum.
                customPresets[idx].setValue(EditType.values()[i], data.values[i]);
            }

            // Each put opens its own editor; the flag goes through commit, which is synchronous,
            // while each value goes through apply, which is asynchronous.
            prefs.edit().putBoolean("preset_" + idx + "set", true).commit();

            for(int edit = 0; edit < EditType.EditTypeTotalCnt.getValue(); edit++)
            {
                prefs.edit().putInt("preset_"+idx+"edit"+edit, customPresets[idx].data.values[edit]).apply();
            }

            return getBuiltInPresetCount() + idx;
        }
        // Reached only on failure, after one of the two messages was chosen.
        LogUtils.logInfo(tag, errorString);
        return -1;
    }
    // Save
    public int saveCustomPreset(MediaData data)
    {

        // Only the edit values in data.edits are stored.
        return storeCustomPreset(data.edits);
    }
    
    /**
     * Stores the data and rebuilds the built-in list.
     */
    public void setFilterValues(RedChMixFilterData filterData)
    {
        filterValues = filterData;
        loadDefaultPresets();
    }

    public void removeCustomPreset(int index){

        // Turns the combined index into a slot number; with 7 built-ins, index 9 clears slot 2.
        index -= getBuiltInPresetCount();

        LogUtils.logInfo(tag, "Removing custom preset " + index);
        prefs.edit().putBoolean("preset_"+index+"set", false).apply();
        // Zeroes the stored values from 0 up to, but not including, EditType.getHighlightsValue().
        for(int i = 0; i < EditType.getHighlightsValue(); i++){
            prefs.edit().putInt("preset_"+index+"edit"+i, 0).apply();
        }
    }

    /**
     * Returns the lowest slot whose flag is not set, or -1 when all ten are flagged.
     */
    public int findFreeIndex(){
        int index= -1;
	    for(int i = 0; i < MAX_PRESET_SLOTS; i++)
    	{
    		if(!isCustomPresetSet(i))
    		{
    		    index = i;
                break;
            }
    	}
	    return index;
    }

    public int getCustomEndIndex(){
        // One past the last custom combined index, e.g. 7 + 10 = 17.
        return presets.size() + MAX_PRESET_SLOTS;
    }
    
    public int getTotalPresetCount()
    {
    	// Counts all ten custom slots whether flagged or not, since customPresets always has
    	// MAX_PRESET_SLOTS elements.
    	return presets.size()+customPresets.length;
    }
    
    public int getCustomPresetCount()
    {
    	int cnt = 0;
    	// Each check reads and logs one preference, so this costs ten reads.
    	for(int i = 0; i < MAX_PRESET_SLOTS; i++)
    	{
    		if(isCustomPresetSet(i))
    			cnt++;
    	}
    	return cnt;
    }
    
    public int getBuiltInPresetCount()
    {
    	return presets.size();
    }
    // get
    public EditData getPreset(int idx)
    {
        // Combined index: below the built-in count gives a built-in, the next ten give custom slot
        // idx minus that count (with 7 built-ins, idx 8 is slot 1), and anything higher gives a
        // new zeroed EditData. A negative idx takes the first branch, where ArrayList.get throws
        // IndexOutOfBoundsException. The stored EditData itself is returned, so a caller that
        // writes into it changes the preset in memory.
        if(idx < presets.size())
        {
            return presets.get(idx).data;
        }
        else if(idx < presets.size() + customPresets.length)
        {
            return customPresets[idx - presets.size()].data;
        }
        else
        {
            return new EditData();
        }
    }

    public boolean isCustomPresetSet(int index)
    {
        // An absent flag reads as false, so slots never saved count as free.
        boolean isValid = prefs.getBoolean("preset_"+index+"set", false);
        LogUtils.logInfo(tag, "Custom preset " + index + " set? " + isValid);
        return isValid;
    }
    
    public boolean isCustomPresetsFull()
    {
    	// Full once the number of flagged slots reaches MAX_PRESET_SLOTS.
    	return getCustomPresetCount() >= MAX_PRESET_SLOTS;
    }

    public boolean isCustomIndex(int index)
    {
        // True for any index at or above the built-in count, including indices past the custom
        // range.
        return index >= presets.size();
    }
}
