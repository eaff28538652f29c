/*
 * Reads filter and tone definitions from plist assets and turns each dictionary into FilterParams
 * groups holding FilterBean items, or into TonesEntity objects. loadGroups parses
 * beauty_filter_asia.plist once and stores the parsed list in a static map keyed by the asset
 * name. Every call, the first one included, is then answered with a fresh copy built by
 * copyFromCache. That copy step also sets each filter's beauty alpha according to isProcessing and
 * writes a beauty level into AppSettings. clearCache drops the map so the next loadGroups parses
 * the asset again, while loadTones never caches.
 */
package com.renvozo.beautyplusme.filter.loader;

import android.graphics.Color;
import android.util.Log;

import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.data.BeautyConstants;
import com.renvozo.beautyplusme.beautify.data.TonesEntity;
import com.renvozo.beautyplusme.common.utils.plist.Array;
import com.renvozo.beautyplusme.common.utils.plist.Dict;
import com.renvozo.beautyplusme.common.utils.plist.PListParser;
import com.renvozo.beautyplusme.common.utils.plist.PListXMLHandler;
import com.renvozo.beautyplusme.filter.entity.FilterBean;
import com.renvozo.beautyplusme.filter.entity.FilterParams;
import com.renvozo.beautyplusme.filter.entity.FilterTag;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.library.util.Debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 过滤器列表加载
 */
public class FilterGroupLoader {

    /**
     * Asset name of the filter plist, and the only key ever stored in groupCache.
     */
    private static final String plistName = "beauty_filter_asia.plist";
    /**
     * Beauty alpha given to every copied filter, and written to AppSettings, when loadGroups is
     * called with isProcessing false.
     */
    private static final int defaultAlpha = 35;
    /**
     * Holds the parsed groups keyed by asset name. It is null until the first loadGroups and again
     * after clearCache. The stored lists are only read through copyFromCache, so callers receive
     * copies rather than these instances.
     */
    private static Map<String, ArrayList<FilterParams>> groupCache;

    /**
     * Clears and nulls the map so the next loadGroups re-reads the asset; the list FilterManager
     * holds in its own field is left in place.
     */
    public static void clearCache() {
        if (groupCache != null) {
            groupCache.clear();
            groupCache = null;
        }
    }

    /**
     * Parses the asset at path, whose root must be an array of dictionaries, into one TonesEntity
     * per entry in file order. A missing key leaves that entity field at its default. Any
     * exception, such as a bad colour string or a non-array root, is logged and the entries built
     * so far are returned, so the result is never null but may be empty or partial.
     */
    public static ArrayList<TonesEntity> loadTones(String path) {
        ArrayList<TonesEntity> tonesList = new ArrayList<>();
        final PListParser parser = new PListParser();
        final PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        InputStream is = null;
        try {
            is = BeautyPlusMeApplication.getAppInstance().getAssets().open(path);
            parser.parse(is);
            // The handler set above is the one read back here; the casts assume the root is an
            // array and, below, that its entries are dictionaries.
            Array entityArray = (Array) ((PListXMLHandler) parser.getHandler()).getPList().getRootElement();
            if (entityArray != null && entityArray.size() > 0) {
                for (int i = 0; i < entityArray.size(); i++) {
                    Dict tonesdict = (Dict) entityArray.get(i);
                    TonesEntity tm = new TonesEntity();
                    com.renvozo.beautyplusme.common.utils.plist.Integer integer = tonesdict.getConfigurationInteger("ID");
                    if (integer != null) {
                        tm.mTonesId = integer.getValue();
                    }
                    com.renvozo.beautyplusme.common.utils.plist.String tonesColor = tonesdict.getConfiguration("TonesColor");
                    if (tonesColor != null) {
                        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                        // IllegalArgumentException otherwise, which leaves the loop through the
                        // catch below.
                        tm.mTonesColor = Color.parseColor(tonesColor.getValue());
                    }
                    com.renvozo.beautyplusme.common.utils.plist.Integer tonesAlpha = tonesdict.getConfigurationInteger("TonesAlpha");
                    if (tonesAlpha != null) {
                        tm.mTonesAlpha = tonesAlpha.getValue();
                    }
                    com.renvozo.beautyplusme.common.utils.plist.String staticsId = tonesdict.getConfiguration("StaticsID");
                    if (staticsId != null) {
                        tm.mTonesStaticsId = staticsId.getValue();
                    }
                    tonesList.add(tm);

                }
            }

        } catch (Exception e) {
            Debug.printThrowable(e);
        } finally {
            // The stream is closed whether parsing succeeded or not; a failure while closing is
            // only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Debug.printThrowable(e);
                }
            }
        }
        return tonesList;
    }

    /**
     * Returns null when nothing is cached under key, which tells loadGroups to parse. Otherwise it
     * builds new FilterParams and FilterBean objects field by field, so the returned groups and
     * filters are distinct objects from the cached ones.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<FilterParams> copyFromCache(String key, boolean isProcessing) {
        if (groupCache == null) {
            return null;
        }

        ArrayList<FilterParams> groupBeans = groupCache.get(key);
        if (groupBeans == null) {
            return null;
        }

        ArrayList<FilterParams> copy = new ArrayList<>();
        for (int i = 0; i < groupBeans.size(); i++) {
            FilterParams fg = groupBeans.get(i);
            Log.e("csm", "loadFilterFromCache: " + fg.previewRes);
            // The four-argument constructor carries index, title and colours; the remaining group
            // fields are assigned one by one below.
            FilterParams newfg = new FilterParams(fg.categoryIndex, fg.title, fg.strokeColor, fg.textColor);
            newfg.groupId = fg.groupId;
            newfg.previewRes = fg.previewRes;
            newfg.clickable = fg.clickable;
            newfg.selectedColor = fg.selectedColor;

            ArrayList<FilterBean> items = new ArrayList<>();
            for (int j = 0; j < fg.items.size(); j++) {
                FilterBean fi = fg.items.get(j);
                FilterBean newfi = new FilterBean(fi.filterType, fi.name);
                Log.e("csm", "loadFilterFromCache: " + fi.getFirstTagName());
                newfi.setFilterId(fi.getFilterId());
                newfi.setTagList(fi.getTagList());
                // With isProcessing the BeautyAlpha read from the plist is kept, otherwise every
                // filter gets defaultAlpha. AppSettings.setBeautyLevel runs once per filter, so
                // the stored level ends as the value of the last filter copied, for example 35
                // when isProcessing is false.
                if (isProcessing) {
                    newfi.setBeautyAlpha(fi.getBeautyAlpha());
                    AppSettings.setBeautyLevel(fi.getBeautyAlpha());
                } else {
                    newfi.setBeautyAlpha(defaultAlpha);
                    AppSettings.setBeautyLevel(defaultAlpha);
                }
                newfi.setFilterAlpha(fi.getFilterAlpha());
                newfi.setDarkCornerType(fi.getDarkCornerType());
                newfi.setDarkCornerAlpha(fi.getDarkCornerAlpha());
                newfi.setSelectedColor(fi.getSelectedColor());
                newfi.setThumbPath(fi.getThumbPath());
                newfi.setStaticsId(fi.getStaticsId());
                newfi.setResourcePath(fi.getResourcePath());
                newfi.setPreviewPath(fi.getPreviewPath());
                newfi.setMaskPath(fi.getMaskPath());
                newfi.setFilterParams(fi.getFilterParams());

                items.add(newfi);
            }

            // Group flags are set on every copy rather than taken from the cached group: enabled,
            // not visible, selected.
            newfg.enabled = true;
            newfg.visible = false;
            newfg.selected = true;
            newfg.items = items;
            copy.add(newfg);
        }

        return copy;
    }

    /**
     * Returns the groups from cache when present. Otherwise it parses the asset, caches the result
     * and calls itself, so even the first caller gets a copy from copyFromCache with the
     * isProcessing handling applied. A list is always cached before the recursive call, so the
     * recursion goes one level deep and the result is never null.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<FilterParams> loadGroups(boolean isProcessing) {

        ArrayList<FilterParams> groups = new ArrayList<>();
        //尝试从缓存中读取
        groups = copyFromCache(plistName, isProcessing);
        if (groups != null) {
            return groups;
        }

        groups = new ArrayList<>();
        final PListParser parser = new PListParser();
        final PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        InputStream is = null;
        try {
            is = BeautyPlusMeApplication.getAppInstance().getAssets().open(plistName);
            parser.parse(is);
            Array groupArray = (Array) ((PListXMLHandler) parser.getHandler()).getPList().getRootElement();

            if (groupArray != null && groupArray.size() > 0) {
                int groupIdValue;
                String previewRes;
                int strokeColor;
                int textColor;
                int selectedColor;
                // running sort index shared by the filters of all groups
                int order = 0;
                // Group index i becomes the group's categoryIndex and also appears in each of its
                // filters' placeholder names.
                for (int i = 0; i < groupArray.size(); i++) {
                    Log.e("csm", "loadFilter: " + i);
                    Dict groupDict = (Dict) groupArray.get(i);
                    FilterParams fg = null;

                    com.renvozo.beautyplusme.common.utils.plist.String groupName = groupDict.getConfiguration("Name");
                    // Each group dictionary needs a Name entry, since fg is only created here and
                    // every field below is written to it.
                    if (groupName != null) {
                        fg = new FilterParams(i, groupName.getValue());
                    }

                    com.renvozo.beautyplusme.common.utils.plist.Integer groupId = groupDict.getConfigurationInteger("ID");
                    if (groupId != null) {
                        groupIdValue = groupId.getValue();
                        fg.groupId = groupIdValue;
                        Log.e("csm", "loadFilter: " + groupIdValue);
                    }

                    com.renvozo.beautyplusme.common.utils.plist.String groupLineColor = groupDict.getConfiguration("LineColor");
                    if (groupLineColor != null) {
                        // Colour strings go through Color.parseColor; a malformed one throws,
                        // ending the parse at this group with only the earlier groups kept.
                        strokeColor = Color.parseColor(groupLineColor.getValue());
                        fg.strokeColor = strokeColor;
                    }

                    com.renvozo.beautyplusme.common.utils.plist.String groupTextColor = groupDict.getConfiguration("TextColor");
                    if (groupTextColor != null) {
                        textColor = Color.parseColor(groupTextColor.getValue());
                        fg.textColor = textColor;
                    }


                    com.renvozo.beautyplusme.common.utils.plist.String groupSelectedColor = groupDict.getConfiguration("SelectedColor");
                    if (groupSelectedColor != null) {
                        selectedColor = Color.parseColor(groupSelectedColor.getValue());
                        fg.selectedColor = selectedColor;
                        Log.e("csm", "loadFilter: " + selectedColor);
                    }

                    com.renvozo.beautyplusme.common.utils.plist.String groupPreviewRes = groupDict.getConfiguration("PreviewRes");
                    if (groupPreviewRes != null) {
                        previewRes = groupPreviewRes.getValue();
                        fg.previewRes = (previewRes);
                        Log.e("csm", "loadFilter: " + previewRes);
                    }

                    // Filters is an array of dictionaries; when it is absent or empty, fg.items is
                    // not assigned here.
                    Array itemArray = groupDict.getConfigurationArray("Filters");
                    if (itemArray != null && itemArray.size() > 0) {
                        ArrayList<FilterBean> filterBeen = new ArrayList<>();
                        for (int j = 0; j < itemArray.size(); j++) {
                            Dict itemDict = (Dict) itemArray.get(j);
                            // filterType is the position j inside the group and the name is a
                            // placeholder built from both indices, for example G1 F2 for the third
                            // filter of the second group.
                            FilterBean fi = new FilterBean(j, "G" + i + " F" + j);

                            // Example: if group 0 holds three filters they get sort indices 0, 1
                            // and 2, and the first filter of group 1 gets 3.
                            fi.setSortIndex(order++);

                            // The plist "ID" is stored as the filter id.
                            // FilterManager.findFilter and randomFilterId look filters up by this
                            // value.
                            com.renvozo.beautyplusme.common.utils.plist.Integer itemId = itemDict.getConfigurationInteger("ID");
                            if (itemId != null) {
                                fi.setFilterId(itemId.getValue());
                            }

                            // 多语言  读取
                            Array itemLangs = itemDict.getConfigurationArray("Lang");
                            if (itemLangs != null && itemLangs.size() > 0) {
                                List<FilterTag> tagsList = new ArrayList<>();
                                // Each Lang entry becomes one FilterTag, with lang_key as its key
                                // and name as its value; a missing entry leaves that part unset,
                                // but the tag is still added.
                                for (int k = 0; k < itemLangs.size(); k++) {
                                    FilterTag tag = new FilterTag();
                                    Dict langDict = (Dict) itemLangs.get(k);
                                    com.renvozo.beautyplusme.common.utils.plist.String langKey = langDict.getConfiguration("lang_key");
                                    if (langKey != null) {
                                        tag.setTagKey(langKey.getValue());
                                    }
                                    com.renvozo.beautyplusme.common.utils.plist.String langValue = langDict.getConfiguration("name");
                                    if (langValue != null) {
                                        tag.setTagValue(langValue.getValue());
                                    }
                                    tagsList.add(tag);
                                }
                                fi.setTagList(tagsList);
                            }

                            com.renvozo.beautyplusme.common.utils.plist.Integer itemWeight = itemDict.getConfigurationInteger("Weight");
                            if (itemWeight != null) {
                                fi.setWeight(itemWeight.getValue());
                            }

                            com.renvozo.beautyplusme.common.utils.plist.Integer itemFilterAlpha = itemDict.getConfigurationInteger("FilterAlpha");
                            if (itemFilterAlpha != null) {
                                fi.setFilterAlpha(itemFilterAlpha.getValue());
                            }

                            com.renvozo.beautyplusme.common.utils.plist.Integer itemBeautyAlpha = itemDict.getConfigurationInteger("BeautyAlpha");
                            if (itemBeautyAlpha != null) {
                                fi.setBeautyAlpha(itemBeautyAlpha.getValue());
                            }

                            com.renvozo.beautyplusme.common.utils.plist.Integer itemAnjiaoType = itemDict.getConfigurationInteger("AnjiaoType");
                            if (itemAnjiaoType != null) {
                                int value = itemAnjiaoType.getValue();
                                // The raw AnjiaoType is passed through BeautyConstants.checkType,
                                // and that result is what gets stored as the dark corner type.
                                value = BeautyConstants.checkType(value);
                                fi.setDarkCornerType(value);
                            }

                            com.renvozo.beautyplusme.common.utils.plist.Integer itemAnjiaoAlpha = itemDict.getConfigurationInteger("AnjiaoAlpha");
                            if (itemAnjiaoAlpha != null) {
                                fi.setDarkCornerAlpha(itemAnjiaoAlpha.getValue());
                            }

                            com.renvozo.beautyplusme.common.utils.plist.String itemSelectedColor = itemDict.getConfiguration("SelectedColor");
                            if (itemSelectedColor != null) {
                                fi.setSelectedColor(Color.parseColor(itemSelectedColor.getValue()));
                            }

                            // Plist keys do not match the setter names: PreviewRes fills the thumb
                            // path, ConfigFile the resource path, MaterialDir the preview path and
                            // FilterPath the mask path.
                            com.renvozo.beautyplusme.common.utils.plist.String itemPreviewRes = itemDict.getConfiguration("PreviewRes");
                            if (itemPreviewRes != null) {
                                fi.setThumbPath(itemPreviewRes.getValue());
                            }
                            com.renvozo.beautyplusme.common.utils.plist.String itemStaticsId = itemDict.getConfiguration("StaticsID");
                            if (itemStaticsId != null) {
                                fi.setStaticsId(itemStaticsId.getValue());
                            }
                            com.renvozo.beautyplusme.common.utils.plist.String itemConfigFile = itemDict.getConfiguration("ConfigFile");
                            if (itemConfigFile != null) {
                                fi.setResourcePath(itemConfigFile.getValue());
                            }
                            com.renvozo.beautyplusme.common.utils.plist.String itemMaterialDir = itemDict.getConfiguration("MaterialDir");
                            if (itemMaterialDir != null) {
                                fi.setPreviewPath(itemMaterialDir.getValue());
                            }
                            com.renvozo.beautyplusme.common.utils.plist.String itemFilterPath = itemDict.getConfiguration("FilterPath");
                            if (itemFilterPath != null) {
                                fi.setMaskPath(itemFilterPath.getValue());
                            }

                            // Each filter keeps a reference to the group it was parsed into.
                            fi.setFilterParams(fg);
                            filterBeen.add(fi);
                        }
                        fg.items = (filterBeen);
                    }

                    // These are the same flag values that copyFromCache sets on each copied group.
                    fg.enabled = true;
                    fg.visible = false;
                    fg.selected = true;
                    groups.add(fg);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a bad colour or a failed cast on an unexpected plist shape,
            // is logged and groups keeps the groups added before it; that partial list is then
            // cached like a full one.
            Debug.printThrowable(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Debug.printThrowable(e);
                }
            }
        }

        // 加入静态缓存
        if (groupCache == null) {
            groupCache = new HashMap<String, ArrayList<FilterParams>>();
        }
        // An empty list left by a failed parse is cached too, and served until clearCache.
        groupCache.put(plistName, groups);
        // The recursive call now finds the cached list and returns a copy of it instead of groups
        // itself.
        return loadGroups(isProcessing);
    }

}
