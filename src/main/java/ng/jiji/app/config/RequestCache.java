/*
 * Hands a single PageRequest from one screen to the next through the private "requests"
 * preferences file, paired with a token placed in the intent extras. saveCurrentRequest writes the
 * token into both the Bundle and the file. extractCurrentRequest rebuilds the request only when
 * the extras carry the same token, and it clears the whole file whenever a request is stored, so a
 * saved request can be read at most once.
 */
package ng.jiji.app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import ng.jiji.app.api.PageRequest;
import ng.jiji.app.api.RequestBuilder;

import org.json.JSONObject;

public final class RequestCache
{

    private static SharedPreferences requests( Context context )
    {
        return context.getSharedPreferences( "requests", Context.MODE_PRIVATE );
    }


    private static final String PREF_CURRENT_REQUEST = "current_request";
    private static final String PREF_REQUEST_HASH = "request_hash";

    public static PageRequest extractCurrentRequest( Context context, Bundle intentExtras )
    {
        final SharedPreferences prefs = requests( context );
        PageRequest currentRequest = null;
        if ( intentExtras != null )
        {
            try {
                // Extras without the token skip parsing but still reach the finally block, which
                // discards any stored request.
                if ( intentExtras.containsKey( PREF_REQUEST_HASH ) )
                {
                    long intentHash = intentExtras.getLong( PREF_REQUEST_HASH, 0 );
                    // The -1 default means a file with no token never matches the extras, whose
                    // token is a positive timestamp when written by saveCurrentRequest.
                    long prefsHash = prefs.getLong( PREF_REQUEST_HASH, -1 );
                    if ( intentHash == prefsHash )
                    {
                        //  the saved request belongs to these extras
                        String json = prefs.getString( PREF_CURRENT_REQUEST, "" );
                        if ( ! json.isEmpty() )
                        {
                            currentRequest = RequestBuilder.fromJSON( new JSONObject( json ) );
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                // Malformed JSON or a failing RequestBuilder ends here, leaving the result null.
                e.printStackTrace();
            }
            finally
            {
                if ( prefs.contains( PREF_CURRENT_REQUEST ) )
                {
                    prefs.edit().clear().apply();
                }
            }
        }
        else if ( prefs.contains( PREF_CURRENT_REQUEST ) )
        {
            prefs.edit().clear().apply();
        }
        return currentRequest;
    }

    public static void saveCurrentRequest(
            final Context context, Bundle intentExtras, PageRequest request )
    {
        // Null extras store nothing, since the token could not travel with them; a null request
        // throws a NullPointerException at asJSON.
        if ( intentExtras != null )
        {
            long hash = System.currentTimeMillis();
            intentExtras.putLong( PREF_REQUEST_HASH, hash );

            requests( context ).edit()
                .putString( PREF_CURRENT_REQUEST, request.asJSON().toString() )
                .putLong( PREF_REQUEST_HASH, hash )
                .apply();
        }
    }

}
