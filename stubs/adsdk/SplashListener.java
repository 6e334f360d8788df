// Stand-in for the ad SDK's splash listener: what the config answer leads to.
package adsdk;

public interface SplashListener {
    void onUpdate(String url);

    void onRedirect(String url);

    void onSuccess();

    void onRetry();
}
