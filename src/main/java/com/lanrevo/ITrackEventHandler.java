package com.lanrevo;

import java.util.HashMap;

/**
 * Handles one tracking event; true when it was handled.
 */
public interface ITrackEventHandler {
    boolean run(HashMap<String, String> args);
}
