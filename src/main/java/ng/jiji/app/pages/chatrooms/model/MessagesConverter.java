/*
 * Converts chat rooms to and from JSON, reading or writing a nested "advert" object through the
 * shared ad-item parser, and plugs into item streams through IItemStream with the current user's
 * id fixed at construction.
 */
package ng.jiji.app.pages.chatrooms.model;

import ng.jiji.app.managers.Parsers;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.ad.parsers.IItemStream;
import ng.jiji.bl_entities.chat.ChatRoom;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesConverter implements IItemStream<ChatRoom> {
	
	private final int myUserId;
	
	MessagesConverter(int myUserId) {
		this.myUserId = myUserId;
	}

	/**
	 * A missing "advert" key yields a room with a null advert rather than an error.
	 */
	public static ChatRoom parseChatRoom(JSONObject json, int myUserId) {
		JSONObject advertJS = json.optJSONObject("advert");
		AdItem advert = advertJS != null
				?   (AdItem)Parsers.forAdItem().parseItem(advertJS)
				:   null;
		return new ChatRoom(json, myUserId, advert);
	}

	public static JSONObject toJSON(ChatRoom chatRoom) throws JSONException {
		JSONObject json = chatRoom.asJSON();
        if (chatRoom.advert != null) {
			json.put("advert", Parsers.forAdItem().jsonify(chatRoom.advert));
        }
		return json;
	}
	
	@Override
	public ChatRoom parseItem(JSONObject json) {
		return parseChatRoom(json, myUserId);
	}

	@Override
	public boolean shouldJsonify(Object item) {
		return item instanceof ChatRoom;
	}

	/**
	 * Returns null for anything that is not a ChatRoom, or when serialising throws, since the
	 * exception is swallowed.
	 */
	@Override
	public JSONObject jsonify(Object item) {
		try {
			return toJSON((ChatRoom)item);
		} catch (Exception e) {
			// ignore
		}
		return null;
	}
}
