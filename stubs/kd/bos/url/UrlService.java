package kd.bos.url;

/**
 * Stand-in for the platform's URL service: the web address of this host, from the system property
 * {@code domain.contextUrl} (default: this machine).
 */
public class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
