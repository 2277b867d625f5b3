/*
 * Builds one fixed chain of colour stages, either as GlFilter objects for video or GPUImageFilter
 * objects for still images, and turns integer edit values into the stages' parameters. setFilter
 * stores channel-mix inputs in fields and recomputes chMixFilter from them and the base
 * RedChMixFilterData. The legacy amount drives mainFilter on its own, and each of the other
 * handled edit types goes straight to one stage's setAmount with its own divisor. Channel-mix
 * edits change nothing until setFilterValuesFrom supplies base data. The group and chain builders
 * wrap a copy of the stage list, optionally ending with the watermark stage, but share the stage
 * objects, so later edits reach groups already built.
 */
package com.renbelia.uwedit.filters;

import android.graphics.Bitmap;

import com.renbelia.uwedit.EditData;
import com.renbelia.uwedit.EditType;
import com.renbelia.uwedit.filter.api.BitmapOverlay;
import com.renbelia.uwedit.filter.api.ColorAdjustable;
import com.renbelia.uwedit.filter.api.FilterMarker;
import com.renbelia.uwedit.filter.api.OpacityAdjustable;
import com.renbelia.uwedit.filter.impl.ColorAdjustFilter;
import com.renbelia.uwedit.filter.impl.VideoBrightnessFilter;
import com.renbelia.uwedit.filter.impl.VideoChannelFilter;
import com.renbelia.uwedit.filter.impl.VideoContrastFilter;
import com.renbelia.uwedit.filter.impl.VideoExposureFilter;
import com.renbelia.uwedit.filter.impl.VideoSaturationFilter;
import com.renbelia.uwedit.filter.impl.VideoSharpnessFilter;
import com.renbelia.uwedit.filter.impl.WatermarkView;
import com.renbelia.uwedit.filters.gpu.GPUImageMyContrastFilter;
import com.renbelia.uwedit.filters.gpu.GPUImageRedChMixFilter;
import com.renbelia.uwedit.filters.gpu.ImageBrightnessFilter;
import com.renbelia.uwedit.filters.gpu.ImageChannelFilter;
import com.renbelia.uwedit.filters.gpu.ImageExposureFilter;
import com.renbelia.uwedit.filters.gpu.ImageLutFilter;
import com.renbelia.uwedit.filters.gpu.ImageSaturationFilter;
import com.renbelia.uwedit.filters.gpu.ImageSharpnessFilter;
import com.renbelia.uwedit.utils.LogUtils;

import java.util.ArrayList;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.daasuu.gpuv.egl.filter.GlFilterGroup;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class FilterManager {
	/**
	 * Strength of the base channel-mix data: 50 applies the base factors as they are, 0 removes
	 * them.
	 */
	private int amount = 0;
	/**
	 * Scaled by 40 in applyLegacyFilter, so 40 gives the full fixed legacy mix.
	 */
	private int legacyAmount = 0;
	/**
	 * This and the fields below are user offsets added on top of the amount-scaled base values in
	 * applyFilterValues.
	 */
	private int red = 0;
	private int redGreen = 0;
	private int redBlue = 0;
	private int redOffset = 0;
	private int green = 0;
	private int greenOffset = 0;
	private int blue = 0;
	private int blueOffset = 0;
	
	private boolean isVideo;
	
	/**
	 * Stays null until setFilterValuesFrom, which holds back every channel-mix recompute until
	 * then.
	 */
	private RedChMixFilterData filterValues;
	/**
	 * Filled only for images; for video it stays empty.
	 */
	private ArrayList<GPUImageFilter> gpuFilters;
	/**
	 * Filled only for video; for images it stays empty.
	 */
	private ArrayList<GlFilter> filterList;
	
	/**
	 * Set only by applyLegacyFilter.
	 */
	public ColorAdjustable mainFilter;
	public ColorAdjustable chMixFilter;
	/**
	 * Never in either list; appended only when a builder is asked for a watermark.
	 */
	public BitmapOverlay watermarkFilter;
	public OpacityAdjustable saturationFilter;
	public OpacityAdjustable sharpnessFilter;
	public OpacityAdjustable contrastFilter;
	public OpacityAdjustable brightnessFilter;
	public OpacityAdjustable exposureFilter;
	public FilterMarker channelFilter;

	public FilterManager(boolean isVideo)
	{
		LogUtils.logInfo("Filters", "Initializing filters for " + (isVideo?"video":"image"));
		this.isVideo = isVideo;
		gpuFilters = new ArrayList<GPUImageFilter>();
		filterList = new ArrayList<>();
		// Both branches build the same stages in the same order: channel, sharpness, chMix, main,
		// contrast, brightness, exposure, saturation. watermarkFilter is kept out of the lists and
		// appended last only when a watermark is requested.
		if(isVideo)
		{
			brightnessFilter = new VideoBrightnessFilter();
			contrastFilter = new VideoContrastFilter();
			channelFilter = new VideoChannelFilter();
			saturationFilter = new VideoSaturationFilter();
			sharpnessFilter = new VideoSharpnessFilter();
			chMixFilter = new ColorAdjustFilter();
			mainFilter = new ColorAdjustFilter();
			exposureFilter = new VideoExposureFilter();
			watermarkFilter = new WatermarkView();

			// These casts, like the GPUImageFilter ones below, hold only while each stage class
			// also extends the list's element type, else a ClassCastException ends construction.
			filterList.add((GlFilter) channelFilter);
			filterList.add((GlFilter) sharpnessFilter);
			filterList.add((GlFilter) chMixFilter);
			filterList.add((GlFilter) mainFilter);
			filterList.add((GlFilter) contrastFilter);
			filterList.add((GlFilter) brightnessFilter);
			filterList.add((GlFilter) exposureFilter);
			filterList.add((GlFilter) saturationFilter);
		}
		else
		{
			brightnessFilter = new ImageBrightnessFilter();
			contrastFilter = new GPUImageMyContrastFilter();
			channelFilter = new ImageChannelFilter();
			saturationFilter = new ImageSaturationFilter();
			sharpnessFilter = new ImageSharpnessFilter();
			chMixFilter = new GPUImageRedChMixFilter();
			mainFilter = new GPUImageRedChMixFilter();
			exposureFilter = new ImageExposureFilter();
			watermarkFilter = new ImageLutFilter(1.0f);


			gpuFilters.add((GPUImageFilter) channelFilter);
			gpuFilters.add((GPUImageFilter) sharpnessFilter);
			gpuFilters.add((GPUImageFilter) chMixFilter);
			gpuFilters.add((GPUImageFilter) mainFilter);
			gpuFilters.add((GPUImageFilter) contrastFilter);
			gpuFilters.add((GPUImageFilter) brightnessFilter);
			gpuFilters.add((GPUImageFilter) exposureFilter);
			gpuFilters.add((GPUImageFilter) saturationFilter);
		}
	}
	
	/**
	 * Each base factor is scaled linearly by amount / 50 and the user term is added. With
	 * redChRedFact 1.4, amount 25 and red 14, redFromRed is 1 + 0.4 * 0.5 + 14 / 70 = 1.4.
	 */
	private void applyFilterValues() {
		if (filterValues == null)
			return;

		// Factors whose neutral value is 1 blend from 1, so amount 0 leaves 1 plus the user term.
		chMixFilter.setRedFromRed(1 + (float) (filterValues.redChRedFact - 1)
				* (amount / 50f) + red / 70f);
		// The redGreen and redBlue user terms are subtracted, unlike the other user terms;
		// redChGreenFact 0.3 at amount 50 with redGreen 10 gives 0.3 - 0.1 = 0.2.
		chMixFilter.setRedFromGreen((float) filterValues.redChGreenFact
				* amount / 50f - redGreen / 100f);
		chMixFilter.setRedFromBlue((float) filterValues.redChBlueFact
				* amount / 50f - redBlue / 100f);
		chMixFilter.setRedOffset((float) filterValues.redOffset
				* amount / 50f + redOffset / 200f);
		chMixFilter.setGreenScale(1 + (float) (filterValues.greenFact - 1)
				* (amount / 50f) + green / 100f);
		chMixFilter.setBlueScale(1 + (float) (filterValues.blueFact - 1)
				* (amount / 50f) + blue / 100f);
		chMixFilter.setGreenOffset((float) filterValues.greenOffset
				* amount / 50f + greenOffset / 200f);
		chMixFilter.setBlueOffset((float) filterValues.blueOffset
				* amount / 50f + blueOffset / 200f);
		
		LogUtils.logInfo("Filters", filterValues.describe());
	}

	/**
	 * Fixed coefficients scaled by legacyAmount / 40; at 20, r = 1.105, g = 0.875, b = 0.55, and
	 * at 0 every red, green and blue scale is 1 while every cross term is 0.
	 */
	private void applyLegacyFilter(){
		double r, g, b, greenScale, greenInvScale, blueScale;
		r = 1 + (0.21 * legacyAmount/40f);
		g = 1.75 * legacyAmount/40f;
		b = 1.1 * legacyAmount/40f;

		greenScale = 1 - (0.1 * legacyAmount/40f);
		greenInvScale = 0.05 * legacyAmount/40f;
		blueScale = 1 - (0.02 * legacyAmount/40f);

		mainFilter.setRedFromRed((float) r);
		mainFilter.setRedFromGreen((float) g);
		mainFilter.setRedFromBlue((float) b);

		mainFilter.setGreenScale((float) greenScale);
		mainFilter.setGreenInvScale((float) greenInvScale);

		mainFilter.setBlueScale((float) blueScale);
		mainFilter.setBlueInvScale((float) (-0.06 * legacyAmount/40f));

		LogUtils.logInfo("Filters" , "MainFilterLegacy: " + r + " " + g + " " + b + " " + greenScale + " " + greenInvScale
				+ " " + blueScale + " " + -0.06 *legacyAmount/40.0);
	}
	
	public GPUImageFilterGroup getFilterGroup()
	{
		return createFilterGroup(false);
	}

	/**
	 * Each call makes a new group, but the stage instances are the same ones setFilter changes.
	 */
	public GPUImageFilterGroup createFilterGroup(boolean useWatermark)
	{
		LogUtils.logInfo("Filters", "Getting filters");
		// A copy of the list, so the watermark is not added to gpuFilters itself
		GPUImageFilterGroup grp = new GPUImageFilterGroup(new ArrayList<>(gpuFilters));
		if(useWatermark)
			grp.addFilter((GPUImageFilter) watermarkFilter);
		return grp;
	}
	
	public GlFilterGroup getFilterChain()
	{
		return createFilterChain(false);
	}

	public GlFilterGroup createFilterChain(boolean useWatermark)
	{
		// Copying keeps a requested watermark out of filterList, so later chains start without it.
		ArrayList<GlFilter> filterCopy = new ArrayList<>();
		for(GlFilter filter : filterList)
		{
			filterCopy.add(filter);
		}
		if(useWatermark)
			filterCopy.add((GlFilter) watermarkFilter);
		return new GlFilterGroup(filterCopy);
	}
	
	public String describe()
	{
		String ret = "";
		ret += "Filters:\n";
		// Reports only the three red-channel factors of chMixFilter.
		ret += "ChMixFilter: " + chMixFilter.getRedFromRed() + " " + chMixFilter.getRedFromGreen() + " " + chMixFilter.getRedFromBlue();
		return ret;
	}
	
	/**
	 * Zeroing every type also resets mainFilter through the legacy branch and, once base data
	 * exists, sets redFromRed to 1 with all base contributions removed.
	 */
	public void resetFilters()
	{
		for (int i = 0; i < EditType.EditTypeTotalCnt.getValue(); i++)
		{
			setFilter(EditType.values()[i], 0);
		}
	}
	
	public void setFilterValuesFrom(RedChMixFilterData values) {
		filterValues = values;
		// Recomputes at once so the stored amount and offsets take effect on the new base data.
		applyFilterValues();
	}

	public void setFilter(EditType editType, int value)
	{
		LogUtils.logInfo("Filters", "Setting filter: " + editType + "(" + editType.getValue() + ") " + value );
		try {
			// Channel-mix fields break out of the switch to trigger the recompute; other types
			// return early after setting their stage. Divisors set the scale: contrast 20 becomes
			// 0.1 and saturation 15 becomes 0.15.
			switch (editType) {
			case EditAmount:
				amount = value;
				break;
			case EditAmountLegacy:
				legacyAmount = value;
				applyLegacyFilter();
				return;
			case EditRed:
				red = value;
				break;
			case EditRedGreen:
				redGreen = value;
				break;
			case EditRedBlue:
				redBlue = value;
				break;
			case EditRedOffset:
				redOffset = value;
				break;
			case EditGreen:
				green = value;
				break;
			case EditBlue:
				blue = value;
				break;
			case EditGreenOffset:
				greenOffset = value;
				break;
			case EditBlueOffset:
				blueOffset = value;
				break;
			case EditYellowBlue:
				// Written directly and never touched by applyFilterValues; -19 becomes about
				// -0.317.
				chMixFilter.setBlueFromRed(value / 60f);
				return;
			case EditSaturation:
				saturationFilter.setAmount(value / 100f);
				return;
			case EditSharpness:
				sharpnessFilter.setAmount(value / 80f);
				return;
			case EditContrast:
				contrastFilter.setAmount(value / 200f);
				return;
			case EditExposure:
				exposureFilter.setAmount(value / 150f);
				return;
			case EditBrightness:
				brightnessFilter.setAmount(value / 250f);
				return;
			// Any other type, including EditTypeTotalCnt, changes nothing.
			default:
				return;
			}
			// Reached only after a channel-mix field changed.
			applyFilterValues();
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Applies the values in enum order, so the channel mix is recomputed once per channel-mix
	 * type; only the final state matters. A preset that sets only EditAmountLegacy leaves
	 * EditAmount at 0, so chMixFilter then carries just the user terms.
	 */
	public void setFiltersFromEditData(EditData editData)
	{
		LogUtils.logInfo("Filters", "Setting filters from editData");
		for (int i = 0; i < EditType.EditTypeTotalCnt.getValue(); i++)
		{
			setFilter(EditType.values()[i], editData.values[i]);
		}
		LogUtils.logInfo("Filters", "ChMixFilter now:" + chMixFilter.getRedFromRed() + " " + chMixFilter.getRedFromBlue() + " " + chMixFilter.getRedFromGreen());
	}

	public void setWatermarkOverlay(Bitmap overlay) {
		// Shows only in groups or chains built with useWatermark true.
		watermarkFilter.setBitmap(overlay);
	}
}
