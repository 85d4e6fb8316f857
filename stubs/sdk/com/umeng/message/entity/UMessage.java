// Stand-in for Umeng Push: a pushed message and its extra key/value pairs (none arrive here).
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra = new HashMap<>();
}
