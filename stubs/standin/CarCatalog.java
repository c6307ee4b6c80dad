/* Part of the stand-in for the app's backend: the car makes, models and years that carsetup TEMPLATE offers. */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** A small catalogue: make -> model -> model years. Kept as Java text so it is found wherever the stubs are compiled. */
final class CarCatalog {

    private static final String MAKES = "{"
            + "\"Audi\":{\"A3\":[2012,2013,2014,2015,2016],\"A4\":[2011,2012,2013,2014,2015,2016],\"Q5\":[2013,2014,2015,2016]},"
            + "\"BMW\":{\"1er\":[2011,2012,2013,2014,2015,2016],\"3er\":[2012,2013,2014,2015,2016],\"X1\":[2013,2014,2015,2016]},"
            + "\"Ford\":{\"Fiesta\":[2010,2011,2012,2013,2014,2015,2016],\"Focus\":[2011,2012,2013,2014,2015,2016]},"
            + "\"Mercedes-Benz\":{\"A-Klasse\":[2013,2014,2015,2016],\"C-Klasse\":[2012,2013,2014,2015,2016]},"
            + "\"Opel\":{\"Astra\":[2010,2011,2012,2013,2014,2015,2016],\"Corsa\":[2010,2011,2012,2013,2014,2015,2016]},"
            + "\"Renault\":{\"Clio\":[2012,2013,2014,2015,2016],\"Megane\":[2010,2011,2012,2013,2014,2015]},"
            + "\"Skoda\":{\"Fabia\":[2011,2012,2013,2014,2015,2016],\"Octavia\":[2012,2013,2014,2015,2016]},"
            + "\"Toyota\":{\"Auris\":[2012,2013,2014,2015,2016],\"Yaris\":[2011,2012,2013,2014,2015,2016]},"
            + "\"Volkswagen\":{\"Golf\":[2010,2011,2012,2013,2014,2015,2016],\"Passat\":[2011,2012,2013,2014,2015,2016],\"Polo\":[2010,2011,2012,2013,2014,2015,2016]}"
            + "}";

    private CarCatalog() {
    }

    /** A fresh copy of the catalogue. */
    static JsonObject makes() {
        return new JsonParser().parse(MAKES).getAsJsonObject();
    }
}
