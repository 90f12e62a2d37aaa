package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

// Stands in for the Facebook SDK 3.x GraphUser: the fields of a Graph user ("id", "name", "email").
public class GraphUser {

    private final Map<String, Object> mFields;

    public GraphUser(Map<String, Object> fields) {
        mFields = new HashMap<String, Object>(fields);
    }

    public Map<String, Object> asMap() {
        return mFields;
    }

    public String getName() {
        return (String) mFields.get("name");
    }

    public String getId() {
        return (String) mFields.get("id");
    }
}
