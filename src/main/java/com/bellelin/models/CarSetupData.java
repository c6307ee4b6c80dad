/*
 * Holds one public map with two levels of string keys that leads to lists of strings.
 */
package com.bellelin.models;

import java.util.ArrayList;
import java.util.HashMap;

public class CarSetupData {

    public HashMap<String, HashMap<String, ArrayList<String>>> makes;

    public CarSetupData() {

    }

}
