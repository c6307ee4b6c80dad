/* Part of the stand-in for the app's backend: the calculate-route function. */
package standin;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * calculate-route G {operation, payload{locations:[{latitude, longitude}, ...]}} (no identity)
 * answers {route_geometry:[[lat, lng], ...], route_summary:{total_distance, total_time}}: the
 * geometry runs through the given points in order with Settings.ROUTE_POINTS_BETWEEN points put
 * on the straight line between each two; total_distance is the haversine length in metres along
 * the given points, total_time the seconds it takes at Settings.SPEED_KMH. A single point is a
 * route of length 0; no point is a function error.
 */
final class Routes implements FunctionGroup {

    @Override
    public void register(Backend backend) {
        backend.register("calculate-route", new String[] {"G"}, this);
    }

    @Override
    public JsonElement answer(Request request) throws LambdaFunctionException {
        JsonArray locations = request.array(request.payload(), "locations");
        if (locations == null || locations.size() == 0) {
            throw request.fail("locations are missing");
        }
        double[][] points = new double[locations.size()][];
        for (int i = 0; i < points.length; i++) {
            JsonElement element = locations.get(i);
            if (element == null || !element.isJsonObject()) {
                throw request.fail("a location is not an object");
            }
            Double latitude = request.number(element.getAsJsonObject(), "latitude");
            Double longitude = request.number(element.getAsJsonObject(), "longitude");
            if (latitude == null || longitude == null) {
                throw request.fail("a location needs latitude and longitude");
            }
            points[i] = new double[] {latitude, longitude};
        }
        JsonArray geometry = new JsonArray();
        double metres = 0;
        for (int i = 0; i < points.length; i++) {
            geometry.add(point(points[i][0], points[i][1]));
            if (i + 1 < points.length) {
                double[] from = points[i];
                double[] to = points[i + 1];
                int steps = Settings.ROUTE_POINTS_BETWEEN + 1;
                for (int step = 1; step < steps; step++) {
                    double f = (double) step / steps;
                    geometry.add(point(from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f));
                }
                metres += Geo.distance(from[0], from[1], to[0], to[1]);
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("total_distance", Math.round(metres));
        summary.addProperty("total_time", Geo.seconds(metres));
        JsonObject answer = new JsonObject();
        answer.add("route_geometry", geometry);
        answer.add("route_summary", summary);
        return answer;
    }

    private static JsonArray point(double latitude, double longitude) {
        JsonArray point = new JsonArray();
        point.add(latitude);
        point.add(longitude);
        return point;
    }
}
