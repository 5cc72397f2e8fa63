/*
 * Holds one static JSONObject shared across the package.
 */
package com.valtefen.reporting;

import org.json.JSONObject;

class FinalData {
   static JSONObject jsonObject;

}
