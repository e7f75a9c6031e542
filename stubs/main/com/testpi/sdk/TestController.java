// Stand-in for the pi automated-test controller (test control): once a run is started, hands each step the
// controller sends to the run's listener and keeps each result reported back for the step in hand.
// sendStep(...) stands in for the controller (a test calls it).
package com.testpi.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TestController {
    public interface StepListener {
        void onStep(JSONObject step);
    }

    private static TestController sInstance;
    private StepListener mListener;
    private JSONObject mStep;
    /** The results reported back, in order: step, code and msg. */
    private final List<JSONObject> mResults = new ArrayList<>();

    public static TestController getInstance() {
        if (sInstance == null) {
            sInstance = new TestController();
        }
        return sInstance;
    }

    public void start(StepListener listener) {
        mListener = listener;
    }

    /** A step sent before a run is started is dropped. */
    public void sendStep(JSONObject step) {
        if (mListener == null) {
            return;
        }
        mStep = step;
        mListener.onStep(step);
    }

    public void report(int code, String msg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("step", mStep);
        result.put("code", code);
        result.put("msg", msg);
        mResults.add(new JSONObject(result));
    }
}
