/*
 * Holds a third-party user's identity for login, built through Builder, which rewrites the raw
 * values. Ids get a prefix chosen by provider type, gender becomes "0", "1" or "2", and the union
 * id becomes "" when it cannot be prefixed. The Android Context is not part of the builder;
 * AuthRequest's third-party builder can attach one with setContext after build.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class ThirdAuthParams implements AuthResult2 {

    public int getType() {
        return type;
    }

    private int type;

    private String unionId;

    public String getUnionId() {
        return unionId;
    }

    private String thirdUserId;

    private String thirdUserName;

    private String gender;

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getThirdUserName() {
        return thirdUserName;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    private String location;

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Private, so instances come only from Builder, which stores the prefixed id.
     */
    private ThirdAuthParams(int type, String thirdUserId, String thirdUserName) {
        this.type = type;
        this.thirdUserId = thirdUserId;
        this.thirdUserName = thirdUserName;
    }

    @Override
    public String toString() {
        return "ThirdAuthParams{" +
                "type=" + type +
                ", unionId='" + unionId + '\'' +
                ", thirdUserId='" + thirdUserId + '\'' +
                ", thirdUserName='" + thirdUserName + '\'' +
                ", gender='" + gender + '\'' +
                ", location='" + location + '\'' +
                '}';
    }

    public static class Builder {

        private int type;

        private String unionId;

        private String thirdUserId;

        private String thirdUserName;

        private String gender;

        private String location;

        public Builder(int type, String thirdUserId, String thirdUserName) {
            this.type = type;
            this.thirdUserId = thirdUserId;
            this.thirdUserName = thirdUserName;
        }

        public Builder setUnionId(String unionId) {
            this.unionId = unionId;
            return this;
        }

        public Builder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        /**
         * Compares the trimmed value case-sensitively. "男", "m" or "1" give "1", and "女", "f" or
         * "2" give "2". Null, blank and anything else, such as "M", give "0".
         */
        public String normalizeGender(String gender) {
            String result = "0";
            if (null != gender && !"".equals(gender.trim())) {
                if ("男".equals(gender.trim()) || "m".equals(gender.trim()) || "1".equals(gender.trim())) {
                    result = "1";
                } else if ("女".equals(gender.trim()) || "f".equals(gender.trim()) || "2".equals(gender.trim())) {
                    result = "2";
                } else {
                    result = "0";
                }

            }
            return result;
        }

        /**
         * Types 1, 2 and 3 add the prefixes "1000_", "0100_" and "0010_"; for example, type 2 and
         * "abc" give "0100_abc". Any other type, or a null id, gives null.
         */
        public String prefixUserId(String thirdUserId) {
            String result = null;
            if (null != thirdUserId) {
                if (type == 1) {
                    result = "1000_" + thirdUserId;
                } else if (type == 2) {
                    result = "0100_" + thirdUserId;
                } else if (type == 3) {
                    result = "0010_" + thirdUserId;
                }
            }
            return result;
        }

        /**
         * Only types 2 and 3 get a prefix, the same ones prefixUserId uses. Type 1, any other
         * type, or a null or empty union id give "".
         */
        public String prefixUnionId(String unionId) {
            String result = "";
            if (!TextUtils.isEmpty(unionId)) {
                if (type == 3) {
                    result = "0010_" + unionId;
                } else if (type == 2) {
                    result = "0100_" + unionId;
                }
            }
            return result;
        }


        /**
         * Getters on the result return the converted values, not the values passed to the builder.
         */
        public ThirdAuthParams build() {
            ThirdAuthParams params = new ThirdAuthParams(type, prefixUserId(thirdUserId), thirdUserName);
            params.gender = normalizeGender(gender);
            params.location = location;
            params.unionId = prefixUnionId(unionId);
            return params;
        }
    }

}
