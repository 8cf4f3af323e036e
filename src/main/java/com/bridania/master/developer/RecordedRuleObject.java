package com.bridania.master.developer;

/**
 * A presence rule that fired, as the developer screen lists it.
 */
public class RecordedRuleObject {

    public enum Type {
        RULE, GROUP, REACTION;

        /**
         * The type of that name in any case, null for another name.
         */
        public static Type fromString(String name) {
            // Case is ignored, so "group", "Group" and "GROUP" all give GROUP. Callers get null
            // for any other name, including null.
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private long mRuleId;
    private String mName;
    private Type mType;
    private long mTimestamp;

    public void setRuleId(long ruleId) {
        mRuleId = ruleId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }
}
