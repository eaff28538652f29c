/*
 * Converts between org.json values and Java maps, lists and strings. Static helpers read a single
 * value and test whether text parses as a JSON object or array. Instance methods fill maps or
 * lists supplied by the caller and report the outcome as one of the string result codes held in
 * the final fields. jsonToNestedMap and jsonToMapList call each other recursively: objects become
 * HashMaps, arrays of objects become lists of maps, and each nested value is re-serialized with
 * toString and parsed again on the way down.
 */
package com.renvozo.beautyplusme.share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 数据转换
 */

public class JsonHelper {

    /**
     * Result codes returned by the instance methods; callers compare against these strings instead
     * of catching exceptions.
     */
    public final String SUCCESS = "success";
    public final String ERROR_JSON = "json_error";
    public final String ERROR = "error";
    public final String ERROR_NOT_JSON = "can not create a json with zhe string";
    String typeName = "json";


    /** 从JSON数据中取key为mapKeyValue的值 */
    public static Object getJsonValue( String jsonCode, String mapKeyValue){
        // Returns null when the text does not parse or the key is absent, because JSONObject.get
        // throws JSONException for a missing key.
        Object rv = null;
        try {
            JSONObject json = new JSONObject(jsonCode);
            rv = json.get(mapKeyValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rv;
    }

    /** 把JSONArray 转换成为 ArrayList<String>*/
    public static ArrayList<String> toStringList(JSONArray array){
        // A null or empty array returns null, not an empty list; otherwise list positions match
        // the array indices.
        ArrayList<String> list = null;
        if(array!=null && array.length()>0){
            list = new ArrayList<String>(array.length());
            String temp = null;
            for(int i=0; i < array.length(); i++){
                try {
                    temp = array.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(i,temp);
            }
        }
        return list;
    }


    /**
     * Detects an object by attempting a full parse; null returns false without parsing.
     */
    public static boolean isJsonObject(String source){
        try {
            if(source != null){
                new JSONObject(source);
                return true;
            }
            return false;
        } catch (JSONException e) {

        }
        return false;
    }

    public static boolean isJsonArray(String source){
        try {
            if(source != null){
                new JSONArray(source);
                return true;
            }
            return false;
        } catch (JSONException e) {

        }
        return false;
    }

    /** 传入一段Json,解析出 msg 字段的值, res 为 1 时返回 success */
    public String getResultMessage(String jsonCode) throws JSONException{
        // Both "res" and "msg" are read before the check, so a missing "msg" throws even when res
        // is 1.
        JSONObject json = new JSONObject(jsonCode);
        int res = json.getInt("res");
        String msg = json.getString("msg");
        if(res == 1){
            msg = SUCCESS;
        }
        return msg;
    }

    /**
     * 把一个JSON数据写入到 mapToPut 中去
     */
    public String jsonToMap(String fromInfo, Map<String,Object> mapToPut){
        // Copies only the top-level keys; nested objects and arrays go in as JSONObject and
        // JSONArray. A parse failure happens before any put, so the map is left untouched.
        Map<String,Object>map = mapToPut;
        String result;
        try {
            JSONObject json = new JSONObject(fromInfo);
            Iterator<String> it = json.keys();
            while(it.hasNext()){
                String key = it.next();
                map.put(key, json.get(key));
            }
            result = SUCCESS;
        } catch (JSONException e) {
            e.printStackTrace();
            result = ERROR_JSON;
        }
        return result;
    }

    public String jsonToMapList(List<Map<String, Object>> result,String arrayJson){

        String info = SUCCESS;
        try {
            JSONArray arrayJ = new JSONArray(arrayJson);
            // Every element must be an object. For example, ["a"] makes getJSONObject throw and
            // the method returns json_error, while maps from earlier elements stay in result.
            for(int i=0; i<arrayJ.length(); i++){
                JSONObject obj = arrayJ.getJSONObject(i);
                HashMap<String,Object> map = new HashMap<String, Object>();
                jsonToNestedMap(map, obj.toString());
                result.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ERROR_JSON;
        }catch(Exception e){
            e.printStackTrace();
            return ERROR;
        }
        return info;
    }

    String mapToString(Map<String,Object> map){
        // Entries appear in the map's iteration order; e.g. {a=1, b=2} builds "a:1, b:2, " and
        // trimming gives "a:1, b:2", while an empty map gives an empty string.
        StringBuilder builder = new StringBuilder();
        Set<String> keys = map.keySet();
        for(String key:keys){
            builder.append(key+":"+map.get(key)+", ");
        }
        // 去掉末尾的 ", "
        if(builder.length() >= 2){
            builder.setLength(builder.length()-2);
        }
        return builder.toString();
    }

    /**
     * 把一个JSON数据写入到 mapToPut 中去,允许出现嵌套格式
     */
    public String jsonToNestedMap(Map<String,Object> mapToPut, String jsonCode){
        String result = SUCCESS;
        try {
            if(isJsonObject(jsonCode)){
                JSONObject json = new JSONObject(jsonCode);
                // 得到对象的第一层 key
                Iterator<String> keys = json.keys();
                String keyToSearch = null;
                Object value = null;

                while(keys.hasNext()){
                    // 取出属性名
                    keyToSearch = keys.next();
                    String temp;
                    try {
                        value = json.get(keyToSearch);
                        temp = value.toString();
                    } catch (Exception e) {
                        mapToPut.put(keyToSearch, value);
                        continue;
                    }

                    // A nested object recurses into a fresh map; the recursive result code is not
                    // checked, so a failure further down leaves a partial map in place.
                    if(isJsonObject(temp)){  // value为Object
                        Map<String, Object> mapE = new HashMap<>();
                        jsonToNestedMap(mapE, temp);

                        mapToPut.put(keyToSearch, mapE);

                    }
                    else if(isJsonArray(temp)){ // value为Array
                        List<Map<String, Object>> list = new ArrayList<>();
                        // An array of plain values is no list of objects; it is kept as it came.
                        mapToPut.put(keyToSearch, SUCCESS.equals(jsonToMapList(list, temp)) ? list : value);
                    }
                    else{  // value为其他类型
                        mapToPut.put(keyToSearch, value);
                    }
                }

            }
            else if(isJsonArray(jsonCode)){
                // For a top-level array, the keys of every object are merged into the same map, so
                // later objects overwrite earlier ones; e.g. [{"a":1},{"a":2}] leaves a=2. A
                // non-object element throws and yields json_error.
                JSONArray arrayJ = new JSONArray(jsonCode);
                for(int i=0; i<arrayJ.length(); i++){
                    JSONObject obj = arrayJ.getJSONObject(i);
                    jsonToNestedMap(mapToPut, obj.toString());

                }
            }
            else {
                // Text that is neither an object nor an array is rejected before the map is
                // touched.
                return ERROR_NOT_JSON;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = ERROR_JSON;
        }catch(Exception e){
            e.printStackTrace();
            result = ERROR;
        }
        return result;
    }

    public String getMsg(String jsonStr) throws JSONException{
        JSONObject json = new JSONObject(jsonStr);
        return json.getString("msg");
    }


    public JSONObject toCountsJson(Map<String, Object> countlist) throws JSONException{
        // Null or empty input returns null instead of an empty wrapper.
        if(countlist ==null || countlist.size() == 0){
            return null;
        }

        Set<String> keys = countlist.keySet();
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // Builds {"counts":[...]} with one object per map entry, holding the key under a fixed
        // name and its value under "downcount".
        for(String key: keys){
            JSONObject o = new JSONObject();
            o.put("", key);
            o.put("downcount", countlist.get(key));

            array.put(o);
        }

        json.put("counts", array);

        return json;
    }



}
