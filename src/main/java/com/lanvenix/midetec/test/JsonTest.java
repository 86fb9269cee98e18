/*
 * Gson and org.json parsing experiments on fixed strings and on Entry beans built in the tests,
 * each printing what the parser produced. getJsonString feeds serialized entries back into
 * testJsonToList for a round trip. The JsonUtils helpers are called only on the field strings.
 */
package com.lanvenix.midetec.test;

import android.test.AndroidTestCase;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.lanvenix.midetec.domain.BookChapter;
import com.lanvenix.midetec.domain.Entry;
import com.lanvenix.midetec.domain.ErrorInfo;
import com.lanvenix.midetec.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @title gson解析json字符串
 * @category com.lanvenix.midetec.test
 */
public class JsonTest extends AndroidTestCase{
    
    /**
     * Keys here are unquoted. The lenient parsing that Gson's fromJson uses accepts them.
     */
    String jsonStr = "[{id: \"zsfIt8guGxG2ZygrhaPQ\",title: \"022煽风点火\",bid: \"PadgHE9SlJnqCfvACxJU\",ci: null,pc: 791,po: null,ct: \"2013-12-13T06:32:31.000Z\",ut: 1386916350971,seq: 21,co: 52039,bo: null,rate: null,crate: null,tpc: null},{id: \"VXeZ9ThUOScdyqLz7U7N\",title: \"023鸳鸯猫儿\",bid: \"PadgHE9SlJnqCfvACxJU\",ci: null,pc: 823,po: null,ct: \"2013-12-13T06:32:31.000Z\",ut: 1386916350971,seq: 22,co: 54224,bo: null,rate: null,crate: null,tpc: null}]";
    
    String jsonStr2 = "{\"id\":\"xEBtCOlEeC4xlFQGS8Hf\",\"name\":\"sampleuser\",\"type\":null,\"status\":0,\"device\":null,\"cover\":25,\"ut\":null,\"email\":\"sampleuser@mail.example\"}";
    
    String jsonStr3 = "[{\"id\":\"6024257560797057000\",\"sid\":\"3\",\"rid\":\"QKvLyLHfpLdvCIjWjpyX\",\"content\":\"kk\",\"ct\":\"2013-11-15T15:36:16.000Z\"}]";
    
    public void testJsonWithGsonStr2(){
        Gson gson = new Gson();
        // With Object as the target, Gson picks the container type itself. The printed class shows
        // what it chose for a JSON object.
        Object fromJson = gson.fromJson(jsonStr2, Object.class);
        System.out.println(fromJson.getClass());
    }
    
    public void testJsonWithJSON() throws JSONException{
        // jsonStr3 is a JSON array, so its first element is the object read here.
        JSONObject jsonObject = new JSONArray(jsonStr3).getJSONObject(0);
        System.out.println(jsonObject.getClass());
        jsonObject.get("id");
        System.out.println(jsonObject.get("id"));
    }
    
    public void tetJsonWithGsonToJsonObject(){
        Gson gson = new Gson();
        JsonObject fromJson = gson.fromJson(jsonStr3, JsonObject.class);
        System.out.println(fromJson.getClass());
    }
    
    public void testJsonIsObjectOrArray() throws Exception{
        // nextValue reads only the first value and picks its type from the leading character.
        // jsonStr3 starts with '[', so this prints "jsonArray".
        JSONTokener tokener = new JSONTokener(jsonStr3);  
        Object value = tokener.nextValue();  
        
        if(value instanceof JSONObject){
            System.out.println("jsonObject");
        }else if(value instanceof JSONArray){
            System.out.println("jsonArray");
        }
        
    }
    
    public void testJsonWithNull(){
    }
    
    public void testGsonWithNull(){
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<BookChapter> element type that erasure
        // would drop. Without it, Gson would not know to build BookChapter objects.
        List<BookChapter> parseArray = gson.fromJson(jsonStr, new TypeToken<List<BookChapter>>(){}.getType());
        for (BookChapter b : parseArray) {
            System.out.println(b);
        }
    }
    
    public void testGsonForGetKey(){
        // This local string shadows the jsonStr field.
        String jsonStr = "{error_code: 4,error_cause: \"no such service.\"}";
        
        System.out.println(JsonUtils.isSuccess(jsonStr));
    }
    
    public void testObjToJson(){
        GsonBuilder builder = new GsonBuilder();
        // With serializeNulls, null fields appear as "key": null in the output instead of being
        // left out.
        builder.serializeNulls();
        // 跳过标注为@Expose(serialize = false)的字段
        builder.addSerializationExclusionStrategy(new ExclusionStrategy() {
            public boolean shouldSkipField(FieldAttributes f) {
                Expose expose = f.getAnnotation(Expose.class);
                // Fields with no @Expose are still written. Only fields marked serialize = false
                // are dropped, because excludeFieldsWithoutExposeAnnotation is not set.
                return expose != null && !expose.serialize();
            }
            
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        Gson gson = builder.create();
        
        Entry entry = new Entry("entry1", "pid1", 22, "2013-12-15", 123456788L, "uid");
        
        String json = gson.toJson(entry);
        System.out.println(json);
    }
    
    public void testJsonToBean(){
        // Single-quoted values and the unquoted bid key parse only because Gson reads this input
        // leniently.
        String json = "{'pid':'pid1',bid:'bid1','name':'entry1','lrt':123456788,'but':0,'pc':0,'cover':22,'po':0,'rate':0.0,'color':0,'ci':0,'scount':0,'seq':0,'downloaded':0,'tpc':0,'type':0,'uploaded':1,'ct':'2013-12-15','dirty':1,'uid':'uid','ut':123456788}";
        Gson gson = new Gson();
        Entry entry = gson.fromJson(json, Entry.class);
        System.out.println(entry);
    }
    
    public void testListToJson(){
        List<Entry> entrys = new ArrayList<Entry>();
        for (int i = 0; i < 10; i++) {
            Entry entry = new Entry("entry"+i, "pid"+i, 22, "2013-12-15", 123456788L, "uid"+i);
            entrys.add(entry);
        }
        
        Gson gson = new Gson();
        String json = gson.toJson(entrys);
        System.out.println(json);
    }
    
    private String getJsonString(){
        List<Entry> entrys = new ArrayList<Entry>();
        
        for (int i = 0; i < 2; i++) {
            Entry entry = new Entry("entry"+i, "pid"+i, 22, "2013-12-15", 123456788L, "uid"+i);
            entrys.add(entry);
        }
        
        Gson gson = new Gson();
        return gson.toJson(entrys);
    }
    
    public void testJsonToList(){
        Type typeList = new TypeToken<ArrayList<Entry>>(){}.getType();
        Gson gson = new Gson();
        // Parses the two entries that getJsonString serialized, so each printed Entry should match
        // the values set there.
        List<Entry> entrys = gson.fromJson(getJsonString(), typeList);
        for (Entry e : entrys) {
            System.out.println(e);
        }
        
    }
    
    public void testGetMap(){
        JsonUtils.getMapFromJson(jsonStr2);
        System.out.println();
    }
    
    public void testServerException(){
        String json = "   " ;
        Gson gson = new Gson();
        // Whitespace-only input holds no JSON value, and Gson returns null for an empty document
        // instead of throwing, so errorInfo ends up null.
        ErrorInfo errorInfo = gson.fromJson(json, ErrorInfo.class);
    }
}
