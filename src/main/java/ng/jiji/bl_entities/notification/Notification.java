package ng.jiji.bl_entities.notification;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A notification kept in the notification center: its type and its data (title, text, link,
 * action, ...). dbId and notified are filled in from the database row.
 */
public class Notification implements Parcelable {

    public enum Priority {
        HIGH,
        MAX
    }

    /**
     * The kinds of notifications; code is the "type" number of push data and of database rows.
     */
    public enum Type {
        INFORMATION(0),
        CHAT(1),
        MY_ADS(2),
        NEW_AD_FOLLOWER(3),
        NEW_FEEDBACK(4),
        FOLLOWERS(5),
        FOLLOWED_USER_NEW_ADS(6),
        SEARCH_RESULTS(7),
        RECOMMENDED_ADS(8),
        DAILY_MASS_PUSH(9),
        DYNAMIC(10),
        JOB_CV(11),
        CV_REVIEWED(12),
        JOB_CANDIDATE_APPLIED(13),
        TOP(14),
        BOOST(15);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An unknown code gives INFORMATION.
         */
        public static Type fromCode(int code) {
            for (Type type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return INFORMATION;
        }
    }

    public Type type;
    public Bundle info;
    public int dbId;
    public long notified;

    /**
     * The type comes from the data's "type" number.
     */
    public Notification(Bundle info) {
        this(info, typeOf(info.get("type")));
    }

    public Notification(Bundle info, Type type) {
        this.info = info;
        this.type = type;
    }

    public Notification(Map<String, String> data) {
        this(bundleOf(data));
    }

    public Notification(Map<String, String> data, Type type) {
        this(bundleOf(data), type);
    }

    /**
     * Numbers and booleans of the JSON keep their kind in info; objects and arrays are kept as
     * their JSON text.
     */
    public Notification(JSONObject data, Type type) {
        this(new Bundle(), type);
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = data.opt(key);
                if (value instanceof Integer) {
                    info.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    info.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    info.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    info.putBoolean(key, (Boolean) value);
                } else if (value != null && value != JSONObject.NULL) {
                    info.putString(key, value.toString());
                }
            }
        }
    }

    protected Notification(Parcel in) {
        type = Type.fromCode(in.readInt());
        info = in.readBundle(Notification.class.getClassLoader());
        if (info == null) {
            info = new Bundle();
        }
    }

    private static Bundle bundleOf(Map<String, String> data) {
        Bundle bundle = new Bundle();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    private static Type typeOf(Object code) {
        if (code instanceof Number) {
            return Type.fromCode(((Number) code).intValue());
        }
        if (code instanceof String) {
            try {
                return Type.fromCode(Integer.parseInt((String) code));
            } catch (NumberFormatException ignored) {
            }
        }
        return Type.INFORMATION;
    }

    /**
     * The type's code.
     */
    public int getType() {
        return type.getCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.getCode());
        dest.writeBundle(info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
