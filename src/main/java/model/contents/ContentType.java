package model.contents;

/**
 * The type of a content, with the local folders its files are kept in.
 */
public enum ContentType {
    IMAGE("image"), VIDEO("video"), HTML("html"), TEXT("text"), TABLE("table"), GIF("gif"),
    REALESTATE_LISTING("realestate"), WEATHER("weather"), BROWSER("browser"), DIMAGE("dimage"),
    COUNTDOWNTEXT("countdown"), OTHER("other");

    private final String folder;

    ContentType(String folder) {
        this.folder = folder;
    }

    /**
     * The type whose name matches value, ignoring case, or null when none does.
     */
    public static ContentType getContentType(String value) {
        for (ContentType t : values()) {
            if (t.name().equalsIgnoreCase(value)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Relative folder of this type's files, ending in "/".
     */
    public String getPath() {
        return "contents/" + folder + "/";
    }

    /**
     * Relative folder of this type's schedule-linked copies, ending in "/".
     */
    public String getScheduleLinkContentPath() {
        return "contents/schedulelink/" + folder + "/";
    }
}
