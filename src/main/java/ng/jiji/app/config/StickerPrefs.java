/*
 * Stores the sticker group list as one JSON array string under "groups" in the "stickers"
 * preferences. Each group goes through StickerGroup.Parser in both directions, and every save
 * stamps "update_time".
 */
package ng.jiji.app.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.pages.chat.model.StickerGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerPrefs extends BasePrefs
{

    public StickerPrefs( Context app )
    {
        super( app, "stickers" );
    }

    public List<StickerGroup> getStickerGroups()
    {
        // Returns null, not an empty list, when getJSONArray yields null. Entries that are not
        // JSON objects are skipped, so the list can be shorter than the array.
        JSONArray arr = getJSONArray( "groups" );
        if ( arr != null )
        {
            StickerGroup.Parser parser = new StickerGroup.Parser();
            List<StickerGroup> groups = new ArrayList<>();
            for ( int i = 0; i < arr.length(); ++ i )
            {
                JSONObject json = arr.optJSONObject( i );
                if ( json != null )
                    groups.add( parser.parse( json ) );
            }
            return groups;
        }
        return null;
    }

    public void saveStickerGroups( List<StickerGroup> groups )
    {
        // Null and empty lists both remove "groups" yet still stamp the time, so getUpdateTime
        // reflects the last save even when that save cleared the stickers.
        if ( groups != null && ! groups.isEmpty() )
        {
            JSONArray arr = new JSONArray();
            StickerGroup.Parser parser = new StickerGroup.Parser();
            for ( StickerGroup group : groups )
            {
                arr.put( parser.toJSON( group ) );
            }
            edit()
                    .putString( "groups", arr.toString() )
                    .putLong( "update_time", System.currentTimeMillis() )
                    .apply();
        }
        else
        {
            edit()
                    .remove( "groups" )
                    .putLong( "update_time", System.currentTimeMillis() )
                    .apply();
        }
    }

    public long getUpdateTime()
    {
        // Zero when no save has ever happened.
        return getLong( "update_time", 0 );
    }

}
