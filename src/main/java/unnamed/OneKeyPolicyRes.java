/*
 * Maps the operator codes 11, 12 and 13, which OneKeyLoginManager stores in operatorType, to that
 * operator's policy title and protocol URL string resources; any other code gives 0.
 */
package unnamed;

import com.evtanix.android.futures.R;

public class OneKeyPolicyRes {
    public static int getPolicyStringRes(int type) {
        switch (type) {
            case 11:
                return R.string.one_key_login_policy_CM;
            case 12:
                return R.string.one_key_login_policy_CU;
            case 13:
                return R.string.one_key_login_policy_CT;
            default:
                return 0;
        }
    }

    /**
     * Returns the URL format resource that createPolicyClickListener fills with the channel id
     * through String.format.
     */
    public static int getProtocolUrlRes(int type) {
        {
            switch (type) {
                case 11:
                    return R.string.login_protocol_CM_url;
                case 12:
                    return R.string.login_protocol_CU_url;
                case 13:
                    return R.string.login_protocol_CT_url;
                default:
                    return 0;
            }
        }
    }
}
