package ng.jiji.utils.json;

import org.json.JSONObject;

/**
 * An object that fills itself from a JSON response.
 */
public interface IJSONLoadable {

    void load(JSONObject json);
}
