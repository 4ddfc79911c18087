/*
 * Reads bundled assets: loadAssetsFile decodes a whole asset as UTF-8 text, and loadJSONFromAssets
 * parses that text into a JSONObject.
 */
package ng.jiji.app.utils;

import android.content.Context;

import java.io.InputStream;

import ng.jiji.utils.texts.CharEncoding;

import org.json.JSONObject;

public final class AssetsUtils {

    /**
     * Any failure, such as a missing asset or text that is not a JSON object, yields null after
     * the stack trace is printed.
     */
    public static JSONObject loadJSONFromAssets(Context context, String fileName) {
        try {
            String json = loadAssetsFile(context, fileName);
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String loadAssetsFile(Context context, String fileName) throws Exception {
        InputStream is = context.getAssets().open(fileName);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        return new String(buffer, CharEncoding.UTF_8);
    }
}
