package e.g.a.a.model;

import com.android.volley.toolbox.HurlStack;

/**
 * What the KitKat-and-older request queues hand to HurlStack: requests go to their URL unchanged,
 * so the stack behaves as Volley's default one.
 */
public class DefaultHttpStack implements HurlStack.UrlRewriter {
    @Override
    public String rewriteUrl(String originalUrl) {
        return originalUrl;
    }
}
