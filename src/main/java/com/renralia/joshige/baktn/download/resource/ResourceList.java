/*
 * Maps key names to ResourceInfo entries and converts the whole map to and from one JSON object
 * string. In that string each top-level key is an entry's key name, and each value is the object
 * ResourceInfoIO builds for that entry.
 */
package com.renralia.joshige.baktn.download.resource;

import com.renralia.joshige.baktn.download.resource.io.ResourceInfoIO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ResourceList extends HashMap<String,ResourceInfo> {

    public ResourceList(String saveData) throws Exception{
        super();
        // An empty save string, which ResourceListManager passes when nothing is stored, yields an
        // empty list instead of reaching the JSON parser.
        if(saveData.equals("")){
            return;
        }
        JSONObject jObject = new JSONObject(saveData);
        Iterator<String> keys = jObject.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            this.put(key, ResourceInfoIO.createListValue(key,jObject.getJSONObject(key)));
        }
    }

    public String toJsonString() throws Exception{
        JSONObject jObject = new JSONObject();
        Set entry = this.entrySet();
        for(Object e: entry){
            Map.Entry data = (Map.Entry)e;
            jObject.put(data.getKey().toString(),ResourceInfoIO.toJsonObject((ResourceInfo)data.getValue()));
        }
        return jObject.toString();
    }
}
