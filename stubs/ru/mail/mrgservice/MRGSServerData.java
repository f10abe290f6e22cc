/* Stand-in for the vendor SDK's server data (the SDK is not served): only the delegate's type. */
package ru.mail.mrgservice;

public final class MRGSServerData {
    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap serverData);

        void loadPromoBannersDidFinished(MRGSMap promoBanners);
    }
}
