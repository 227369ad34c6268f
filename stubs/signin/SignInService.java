package signin;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * A plain stand-in for the account server and the third-party sign-ins (Facebook, Google, Twitter,
 * LINE, Amazon, DMM, Steam, PSN and the web login pages), which are not available here. A sign-in
 * always succeeds with the account of that login type on that device, unless a test has called
 * refuseNextSignIn.
 */
public class SignInService {
    private static boolean refuseNext;

    public static class Account {
        /** The same for one login type on one device. */
        public final String uid;
        /** New at every sign-in. */
        public final String token;
        public final String account;

        Account(String uid, String token, String account) {
            this.uid = uid;
            this.token = token;
            this.account = account;
        }
    }

    /**
     * Makes the next sign-in fail, as when the user cancels it. Only tests call this.
     */
    public static synchronized void refuseNextSignIn() {
        refuseNext = true;
    }

    /**
     * Signs in with a login type (its name) on a device; url is the login page of a web login, or null.
     *
     * @return the account, or null when the sign-in is refused
     */
    public static synchronized Account signIn(String loginType, String deviceId, String url) {
        if (refuseNext) {
            refuseNext = false;
            return null;
        }
        String uid = UUID.nameUUIDFromBytes((loginType + "/" + deviceId).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        String account = loginType.toLowerCase(Locale.ROOT) + "-" + uid.substring(0, 8);
        if (null != url) {
            URI page = URI.create(url);
            account += " at " + page.getHost() + page.getPath();
        }
        return new Account(uid, UUID.randomUUID().toString(), account);
    }
}
