package com.lanrevo;

import java.util.HashMap;

/**
 * Runs the game's tracking events through the handler registered for each event name.
 */
public interface ITrackEventHelper {
    boolean runTrackEvent(HashMap<String, String> args);

    boolean registerTrackEventHandler(String event, ITrackEventHandler handler);
}
