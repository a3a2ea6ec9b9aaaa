/*
 * Describes one authentication request, built from an account and token, from third-party
 * parameters (type 2) or from server channel parameters (type 5). The nested builders create the
 * request in build and then copy their required, silent and extra values onto it through applyTo.
 * applyTo can reach the request's private fields because it is nested in the same class. typeOf
 * and idOf read a request's outer type and the type of its nested parameters without failing on
 * null.
 */
package unnamed;

import android.content.Context;

public class AuthRequest {

    private int type;

    private String title;

    private String account;

    private String token;

    private boolean required;

    private ThirdAuthParams thirdParams;

    private AuthChannel serverParams;

    private Object extra;

    private boolean silent;

    public AuthRequest(int type, String account, String token) {
        this.type = type;
        this.account = account;
        this.token = token;
    }

    public AuthRequest(int type, ThirdAuthParams params) {
        this.type = type;
        this.thirdParams = params;
    }

    public LoginResponse getResponse() {
        return response;
    }

    private LoginResponse response;

    public AuthRequest(int type, AuthChannel serverParams) {
        this.type = type;
        this.serverParams = serverParams;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public boolean isRequired() {
        return required;
    }

    public ThirdAuthParams getThirdParams() {
        return thirdParams;
    }

    public AuthChannel getServerParams() {
        return serverParams;
    }

    public static ThirdPartyAuthBuilder newThirdPartyBuilder() {
        return new ThirdPartyAuthBuilder(2);
    }

    public static ServerAuthBuilder newServerBuilder() {
        return new ServerAuthBuilder(5);
    }

    /**
     * Returns 0 for a null request instead of throwing.
     */
    public static int typeOf(AuthRequest request) {
        if (null != request) {
            return request.getType();
        }
        return 0;
    }

    /**
     * Starts at -1 and keeps that value for a null request, for types other than 2 and 5, or when
     * the matching params are missing. Example: a third-party request whose ThirdAuthParams were
     * built with type 3 yields 3.
     */
    public static int idOf(AuthRequest request) {
        int id = -1;
        if (null != request) {
            if (request.getType() == 2) {
                if (null != request.getThirdParams()) {
                    id = request.getThirdParams().getType();
                }
            } else if (request.getType() == 5) {
                if (null != request.getServerParams()) {
                    id = request.getServerParams().getType();
                }
            }
        }
        return id;
    }

    /**
     * Base builder; required and silent start false, and the request gets them only when applyTo
     * runs in build.
     */
    public static class AbstractBuilder {

        private boolean required;

        private boolean silent;

        protected int type;

        public AbstractBuilder(int type) {
            this.type = type;
            this.required = false;
            this.silent = false;
        }

        protected AbstractBuilder applyTo(AuthRequest request) {
            request.required = required;
            request.silent = silent;
            request.extra = extra;
            return this;
        }

        public AuthRequest build() {
            // The casts select the account/token constructor, so a plain request has a null
            // account and token.
            AuthRequest request = new AuthRequest(type, (String) null, (String) null);
            applyTo(request);
            return request;
        }

        protected Object extra;

    }

    public static class ThirdPartyAuthBuilder extends AbstractBuilder {

        private Context context;

        private ThirdAuthParams thirdParams;

        private ThirdPartyAuthBuilder(int type) {
            super(type);
        }

        public ThirdPartyAuthBuilder setThirdParams(ThirdAuthParams thirdParams) {
            this.thirdParams = thirdParams;
            return this;
        }

        @Override
        public AuthRequest build() {
            AuthRequest request = new AuthRequest(type, thirdParams);
            // setThirdParams must be called first, since build dereferences it. A non-null builder
            // context overwrites any context already on that params object.
            if (context != null) {
                thirdParams.setContext(context);
            }
            applyTo(request);
            return request;
        }
    }

    public static class ServerAuthBuilder extends AbstractBuilder {

        private AuthChannel serverParams;

        private ServerAuthBuilder(int type) {
            super(type);
        }

        public ServerAuthBuilder setServerParams(AuthChannel serverParams) {
            this.serverParams = serverParams;
            return this;
        }

        /**
         * Replaces whatever setServerParams stored with a new AuthChannel of the given type;
         * whichever of the two setters is called last wins.
         */
        public ServerAuthBuilder setServerType(int type) {
            this.serverParams = new AuthChannel(type);
            return this;
        }

        @Override
        public AuthRequest build() {
            // Passes serverParams even when neither setter ran, which leaves the request without
            // server parameters; idOf then returns -1.
            AuthRequest request = new AuthRequest(type, serverParams);
            applyTo(request);
            return request;
        }

    }

}
