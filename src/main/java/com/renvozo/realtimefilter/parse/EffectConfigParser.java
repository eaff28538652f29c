/*
 * Turns a plist effect configuration into a list of EffectData, with one entry per top-level
 * dictionary item. parseEffectList first sets the static basePath from the directory argument,
 * then parses the file with PlistParser. For each item it reads the ID and the animation flag,
 * then fills in the optional "darkDict" section through parseDarkBlend and the optional
 * "onlineDict" section through parseOnlineFilters. parseOnlineFilters reads the basePath written
 * at the start of the enclosing parseEffectList call, so it depends on running inside that call.
 */
package com.renvozo.realtimefilter.parse;

import android.content.res.AssetManager;

import java.util.ArrayList;

public class EffectConfigParser {

	/**
	 * Prefix applied to each filter item: either empty, or fileDirectory plus a trailing slash, so
	 * "filters" becomes "filters/".
	 */
	private static String basePath = null;

	public static ArrayList<EffectData> parseEffectList(String path, AssetManager am, String fileDirectory) {
		if(path == null){
			return null;
		}
		// Reset on every call so that a directory from an earlier call does not carry over when
		// fileDirectory is empty.
		basePath = "";
		if (!PlistParser.isEmpty(fileDirectory)) {
			basePath = fileDirectory + "/";
		}
		MTDict xmlContent = PlistParser.parse(path, am);
		if (xmlContent == null) {
			return null;
		}
		ArrayList<EffectData> datas = new ArrayList<EffectData>();
		for (int index = 0; index < xmlContent.size(); index++) {
			EffectData data = new EffectData();
			// Each top-level item is cast to MTDict, so an item of any other type throws
			// ClassCastException.
			MTDict dict = (MTDict) xmlContent.getItem(index);
			data.setFilterId(dict.getInt("ID"));
			data.setAnimated(dict.getInt("IsDreamFilter"));
			EffectInfo effectInfo = parseDarkBlend(dict);
			if (effectInfo != null) {
				data.setInfo(effectInfo);
			}
			ArrayList<FilterItem> filterItems = parseOnlineFilters(dict);
			// When the online section is absent or yields no items, the data's items are left
			// unset rather than set to an empty list.
			if (filterItems != null && filterItems.size() > 0) {
				data.setItems(filterItems);
			}
			// Items are added even when both sections are missing, so the result keeps one
			// EffectData per configuration item, in file order.
			datas.add(data);
		}
		return datas;
	}

	private static EffectInfo parseDarkBlend(MTDict dict) {
		if(dict == null){
			return null;
		}
		MTDict darkBlend = dict.getDict("darkDict");
		if(darkBlend == null){
			return null;
		}
		EffectInfo effectInfo = new EffectInfo();
		// Dark blend materials use this fixed asset prefix whatever fileDirectory was.
		effectInfo.setPrefix("assets/style/");
		//黑白动画的图片路径
		String darkImagePath = darkBlend.getString("DarkBlendmaterials");
		if(!PlistParser.isEmpty(darkImagePath)){
			effectInfo.setMaterialPath(darkImagePath);
		}
		String darkImageStyle = darkBlend.getString("DarkBlendstyle");
		if(!PlistParser.isEmpty(darkImageStyle)){
			effectInfo.setStyle(darkImageStyle);
		}
		// These numeric fields are set unconditionally, so whatever MTDict returns for an absent
		// key is what gets stored.
		effectInfo.setAlpha(darkBlend.getFloat("DarkBlendalpha"));
		effectInfo.setRealTimeBlendState(darkBlend.getInt("DarkRealTimeBlendState"));
		effectInfo.setAfterBlendState(darkBlend.getInt("DarkAfterBlendState"));
		effectInfo.setBlendState(darkBlend.getInt("DarkBlendstate"));
		effectInfo.setDarkAfter(darkBlend.getInt("DarkAfter"));

		return effectInfo;
	}

	private static ArrayList<FilterItem> parseOnlineFilters(MTDict dict) {
		if(dict == null){
			return null;
		}
		ArrayList<FilterItem> filters = null;
		MTDict onlineFilters = dict.getDict("onlineDict");
		if (onlineFilters == null) {
			return null;
		}
		filters = new ArrayList<FilterItem>();
		// Each item is cast to MTDict and null items are skipped, so the result can be shorter
		// than the section.
		for (int index = 0; index < onlineFilters.size(); index++) {
			FilterItem item = null;
			MTDict filterObj = (MTDict) onlineFilters.getItem(index);
			if (filterObj != null) {
				item = new FilterItem();

				// A prefix is set only when basePath is non-empty; otherwise the item keeps its
				// own default prefix.
				if(!PlistParser.isEmpty(basePath)){
					item.setPrefix(basePath);
				}
				
				String vertPath = filterObj.getString("VSPath");
				if(!PlistParser.isEmpty(vertPath)){
					item.setVertexShaderPath(vertPath);
				}
				String fragPath = filterObj.getString("FSPath");
				if(!PlistParser.isEmpty(fragPath)){
					item.setFragmentShaderPath(fragPath);
				}
				// Alpha is stored as a string and parsed here, so a non-numeric value throws
				// NumberFormatException, which parseEffectList does not catch.
				String alpha = filterObj.getString("Blendalpha");
				if (alpha != null) {
					item.setAlpha(Float.valueOf(alpha).floatValue());
				}
				item.setBlendStyle(filterObj.getInt("BlendStyle"));
				item.setRealTimeForceOpenBlur(filterObj.getInt("RealTimeForceOpenBlur"));
				item.setAfterForceOpenBlur(filterObj.getInt("AfterForceOpenBlur"));
				
				String filePath = filterObj.getString("filepath");
				if(!PlistParser.isEmpty(filePath)){
					item.setFilePath(filePath);
				}

				//set mask path list
				MTDict maskPaths = filterObj.getDict("MaskPath");
				// Mask paths, 16:9 mask paths and scale types are each optional nested
				// dictionaries read by position. Empty strings inside them are dropped, so each
				// list can be shorter than its source.
				if(maskPaths != null){
					for(int i=0; i<maskPaths.size(); i++){
						String maskPath = maskPaths.getStringAt(i);
						if(!PlistParser.isEmpty(maskPath)){
							item.addMaskPath(maskPath);
						}
					}
				}

				//set mask path_169 list
				MTDict maskPaths_169 = filterObj.getDict("MaskPath_169");
				if(maskPaths_169 != null){
					for(int i=0; i<maskPaths_169.size(); i++){
						String maskPath = maskPaths_169.getStringAt(i);
						if(!PlistParser.isEmpty(maskPath)){
							item.addMaskPath169(maskPath);
						}
					}
				}

				//set scale type list
				MTDict scaleTypes = filterObj.getDict("ScaleType");
				if(scaleTypes != null){
					for(int i=0; i<scaleTypes.size(); i++){
						String scaleType = scaleTypes.getStringAt(i);
						if(!PlistParser.isEmpty(scaleType)){
							item.addScaleType(scaleType);
						}
					}
				}
				
				filters.add(item);
			}
		}
		return filters;
	}

}
