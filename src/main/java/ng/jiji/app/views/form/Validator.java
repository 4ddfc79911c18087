/*
 * Builds field validators from a command name and a JSON argument array; each one checks a
 * BaseFieldViewAttr and returns a State. initWith maps "required" to Required, both min commands
 * to Min and both max commands to Max, and returns null for any other command. Validators built
 * from JSON read the error text from index 1 and, for Min and Max, the limit from index 0. When
 * visualize is true, a validator only reports the state and does not touch the field's error text.
 */
package ng.jiji.app.views.form;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public abstract class Validator {
	String error;
	
	private Validator(String error) {
		this.error = error;
	}
	
	/**
	 * Callers must check for null on unknown commands; getString or getInt throws JSONException
	 * when index 0 or 1 is missing or has the wrong type.
	 */
	static Validator initWith(String command, JSONArray args) throws JSONException {
		switch(command) {
		case "required":
			return new Required(args);
		case "min_length":
			return new Min(args);
		case "min_value":
			return new Min(args);
		case "max_length":
			return new Max(args);
		case "max_value":
			return new Max(args);
		}
		return null;
	}
	
	public abstract State validate(BaseFieldViewAttr f, boolean visualize);

	public static class Max extends Validator {
		int compareTo;
		
		public Max(JSONArray args) throws JSONException {
			super(args.getString(1));
			compareTo = args.getInt(0);
		}

		public Max(String error, int compareTo) {
			super(error);
			this.compareTo = compareTo;
		}
		
		@Override
		public State validate(BaseFieldViewAttr f, boolean visualize) {
			// Only a value strictly above the limit fails: with compareTo 10, an amount of 10
			// passes and 11 returns ERROR.
			if(f.validationAmount() > compareTo) {
                if(!visualize)
                f.setErrorText(error);
				return State.ERROR;
			}
			return State.OK;
		}
		
	}

	public static class Min extends Validator {
		int compareTo;
		
		public Min(JSONArray args) throws JSONException {
			super(args.getString(1));
			compareTo = args.getInt(0);
		}

		public Min(String error, int compareTo) {
			super(error);
			this.compareTo = compareTo;
		}
		
		@Override
		public State validate(BaseFieldViewAttr f, boolean visualize) {
			// Only a value strictly below the limit fails: compareTo 3 passes 3 and rejects 2. On
			// OK this does not clear an earlier error text.
			if(f.validationAmount() < compareTo) {
                if(!visualize)
                f.setErrorText(error);
				return State.ERROR;
			}
			return State.OK;
		}
		
	}

	public static class Required extends Validator {
		public Required(JSONArray args) throws JSONException {
			super(args.getString(1));
		}

		public Required() {
			super("This field is required");
		}

		@Override
		public State validate(BaseFieldViewAttr f, boolean visualize) {
			if(!f.isFilled()) {
                if(!visualize)
                f.setErrorText(error);
				return State.ERROR;
			}
            // Required clears a previous error on success, but only when not visualizing.
            if(!visualize)
            f.setErrorText(null);
			return State.OK;
		}
		
	}
}
