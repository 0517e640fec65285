/*
 * Pairs one Event with an array of related events, both filled by Gson. The array's JSON key is
 * spelled "simalar", and the getter keeps that spelling.
 */
package net.mirilio.bgtvguide.Model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class EventInfo {

    @SerializedName("event")
    private Event event;

    @SerializedName("simalar")
    private Event[] simalar;

    public EventInfo() {
    }

    public Event getEvent() {
        return event;
    }

    public Event[] getSimalar() {
        return simalar;
    }

    @Override
    public String toString() {
        return "EventInfo{" +
                "event=" + event +
                ", simalar=" + Arrays.toString(simalar) +
                '}';
    }
}
