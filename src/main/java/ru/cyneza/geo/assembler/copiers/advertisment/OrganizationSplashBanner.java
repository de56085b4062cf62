/*
 * An immutable record of one organization's splash banner. The assembler gathers these records
 * from the compiler and logs them.
 */
package ru.cyneza.geo.assembler.copiers.advertisment;

/**
 * A splash screen banner of an organization: the banner file, its place in the splash order and
 * the organization's article.
 */
public class OrganizationSplashBanner {

    private final String bannerFile;
    /**
     * The banner's place in the splash sequence. toString prints it first, e.g. "Splash #2 of
     * organization #15: files/ab.png".
     */
    private final long splashNumber;
    private final String articlePath;
    private final long organizationId;

    public OrganizationSplashBanner(String bannerFile, long splashNumber, String articlePath, long organizationId) {
        this.bannerFile = bannerFile;
        this.splashNumber = splashNumber;
        this.articlePath = articlePath;
        this.organizationId = organizationId;
    }

    public String getBannerFile() {
        return bannerFile;
    }

    public long getSplashNumber() {
        return splashNumber;
    }

    public String getArticlePath() {
        return articlePath;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    @Override
    public String toString() {
        return "Splash #" + splashNumber + " of organization #" + organizationId + ": " + bannerFile;
    }
}
