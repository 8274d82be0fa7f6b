/*
 * Holds one content item together with its offline download state. AppDbHelper saves it as Gson
 * JSON of its non-null fields and copies id, courseId, contentType and downloadStatus into their
 * own columns, so fields with no getter still survive a save and load. The constructor sets the
 * item's identity and initial progress. The remaining fields start at null or zero and are filled
 * in through setters.
 */
package app.data.db.entity;

/** A downloadable content item and its offline record (saved as one row of the download table). */
public class ContentItem {
    /**
     * Primary key of the stored row: saving another item with the same id replaces this one.
     */
    private String id;
    private String name;
    /**
     * description, vidKey, courseName and expiryDate are set only by the constructor and have no
     * accessor in this class, so they are otherwise reached only through the stored JSON.
     */
    private String description;
    /**
     * Boxed fields such as this one can stay null, and Gson leaves null fields out of the JSON by
     * default; primitive fields are always written, as zero when unset.
     */
    private Integer status;
    private String contentType;
    private String url;
    /**
     * Copied into the course_id column on every save, as well as into the JSON.
     */
    private int courseId;
    private String vidKey;
    private long duration;
    private String courseName;
    private String expiryDate;
    /**
     * downloadProgress and downloadedBytes start at the constructor's values; their setters change
     * only this object, and the stored row keeps the old values until saveContent runs again.
     */
    private int downloadProgress;
    private long downloadedBytes;
    private String host;
    private Long lastSeek;
    /**
     * The video limits are boxed, so a null one stays out of the saved JSON and reads back as
     * null.
     */
    private Integer videoCountAvailable;
    private Long videoDurationAvailable;
    private Long videoMaxDuration;
    private Integer videoMaxCount;
    /**
     * countRestricted and durationRestricted are plain ints, so they read back as 0 when never
     * set.
     */
    private int countRestricted;
    private int durationRestricted;
    private Integer securedDownloads;
    /**
     * Copied into the download_status column on save, alongside the JSON.
     */
    private int downloadStatus;
    private long downloadId;
    private String filePath;
    /**
     * Kept as a String, not a numeric size.
     */
    private String fileSize;
    private String thumbnailPath;
    private String extraData;
    private String documentUrl;
    private Integer allowOutsideAppPdfDownload;
    private int viewCount;
    private long watchedDuration;
    private String offlineToken;
    private String offlineTokenExpiry;
    private String licenseUrl;
    private String licenseKey;

    /**
     * Gson finds no no-argument constructor and builds loaded items without calling this one, so
     * code added here won't run for items read back through getContent.
     */
    public ContentItem(String id, String name, String description, Integer status, String contentType,
                       String url, int courseId, String vidKey, long duration, String courseName,
                       String expiryDate, int downloadProgress, long downloadedBytes) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.status = status;
        this.contentType = contentType;
        this.url = url;
        this.courseId = courseId;
        this.vidKey = vidKey;
        this.duration = duration;
        this.courseName = courseName;
        this.expiryDate = expiryDate;
        this.downloadProgress = downloadProgress;
        this.downloadedBytes = downloadedBytes;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getUrl() { return url; }
    public void setStatus(Integer status) { this.status = status; }
    public int getCourseId() { return courseId; }
    public long getDuration() { return duration; }
    public String getContentType() { return contentType; }
    /**
     * A changed contentType reaches the content_type column only when the item is saved again.
     */
    public void setContentType(String contentType) { this.contentType = contentType; }
    public int getDownloadProgress() { return downloadProgress; }
    public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
    public long getDownloadedBytes() { return downloadedBytes; }
    public void setDownloadedBytes(long downloadedBytes) { this.downloadedBytes = downloadedBytes; }
    public void setHost(String host) { this.host = host; }
    public void setLastSeek(Long lastSeek) { this.lastSeek = lastSeek; }
    public void setVideoCountAvailable(Integer videoCountAvailable) { this.videoCountAvailable = videoCountAvailable; }
    public void setVideoDurationAvailable(Long videoDurationAvailable) { this.videoDurationAvailable = videoDurationAvailable; }
    public void setVideoMaxDuration(Long videoMaxDuration) { this.videoMaxDuration = videoMaxDuration; }
    public void setVideoMaxCount(Integer videoMaxCount) { this.videoMaxCount = videoMaxCount; }
    public int getCountRestricted() { return countRestricted; }
    public void setCountRestricted(int countRestricted) { this.countRestricted = countRestricted; }
    public int getDurationRestricted() { return durationRestricted; }
    public void setDurationRestricted(int durationRestricted) { this.durationRestricted = durationRestricted; }
    public void setSecuredDownloads(Integer securedDownloads) { this.securedDownloads = securedDownloads; }
    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }
    public long getDownloadId() { return downloadId; }
    public void setDownloadId(long downloadId) { this.downloadId = downloadId; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }
    public void setExtraData(String extraData) { this.extraData = extraData; }
    public String getDocumentUrl() { return documentUrl; }
    public void setDocumentUrl(String documentUrl) { this.documentUrl = documentUrl; }
    /**
     * Returns the boxed value, which may be null; unboxing it into an int throws a
     * NullPointerException.
     */
    public Integer getAllowOutsideAppPdfDownload() { return allowOutsideAppPdfDownload; }
    public void setAllowOutsideAppPdfDownload(Integer allowOutsideAppPdfDownload) { this.allowOutsideAppPdfDownload = allowOutsideAppPdfDownload; }
    public void setViewCount(int viewCount) { this.viewCount = viewCount; }
    public void setWatchedDuration(long watchedDuration) { this.watchedDuration = watchedDuration; }
    public void setOfflineToken(String offlineToken) { this.offlineToken = offlineToken; }
    public void setOfflineTokenExpiry(String offlineTokenExpiry) { this.offlineTokenExpiry = offlineTokenExpiry; }
    public void setLicenseUrl(String licenseUrl) { this.licenseUrl = licenseUrl; }
    public void setLicenseKey(String licenseKey) { this.licenseKey = licenseKey; }
}
