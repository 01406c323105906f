/*
 * Plain location sample holding a timestamp, latitude, longitude and an integer mock-provider
 * flag, with a toString that prints every field in braces.
 */
package net.quamefen.DraconiusGOPlugin.dto;

public class FLocationUpdate {

    public long time;
    public double latitude;
    public double longitude;
    public int fromMockProvider;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FLocationUpdate{");
        sb.append("time=").append(time);
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", fromMockProvider=").append(fromMockProvider);
        sb.append("}");
        return sb.toString();
    }

}
