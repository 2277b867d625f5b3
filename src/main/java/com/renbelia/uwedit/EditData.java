/*
 * Stores one int per edit type, indexed by type value; reset zeroes all.
 */
package com.renbelia.uwedit;

public class EditData {
	public int [] values = new int[EditType.EditTypeTotalCnt.getValue()];
	
	public void reset()
	{
		for(int i = 0; i < EditType.EditTypeTotalCnt.getValue(); i++)
			values[i] = 0;
	}
}
