package unnamed;

/**
 * 用户SID等服务：requests go through the SDK's request client.
 */
public class AuthenticationServiceImpl implements AuthService {

    private final CombinedAuthListener requestClient;

    public AuthenticationServiceImpl(CombinedAuthListener requestClient) {
        this.requestClient = requestClient;
    }
}
