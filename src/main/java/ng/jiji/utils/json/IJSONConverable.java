package ng.jiji.utils.json;

import org.json.JSONObject;

/**
 * An object that can be sent as a JSON body.
 */
public interface IJSONConverable {

    JSONObject asJSON();
}
