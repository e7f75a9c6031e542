// Stand-in for the weiyan automated-test service (test control): keeps each script registration, attribute
// request and api action it is sent, in order, and answers each with what it kept. Nothing leaves the device.
package com.weiyan.autotest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestService {
    public interface Answer {
        void onAnswer(JSONObject answer);
    }

    private static TestService sInstance;
    private final List<JSONObject> mReceived = new ArrayList<>();

    public static TestService getInstance() {
        if (sInstance == null) {
            sInstance = new TestService();
        }
        return sInstance;
    }

    public void registerScript(String script, Answer answer) {
        keep(answer, "type", "script", "script", script);
    }

    public void attribute(String key, Integer type, Answer answer) {
        keep(answer, "type", "attribute", "key", key, "attribute_type", type);
    }

    public void action(String target, String offsetX, String offsetY, String longClick, int times, Answer answer) {
        keep(answer, "type", "action", "target", target, "offset_x", offsetX, "offset_y", offsetY,
                "long_click", longClick, "times", times);
    }

    private void keep(Answer answer, Object... keyValues) {
        Map<String, Object> received = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            received.put((String) keyValues[i], keyValues[i + 1]);
        }
        received.put("id", mReceived.size() + 1);
        JSONObject kept = new JSONObject(received);
        mReceived.add(kept);
        answer.onAnswer(kept);
    }
}
