/*
 * Holds one downloaded resource's key name, saved file path, version number and last-use date; the
 * version starts at 0 and the use date stays null until set.
 */
package com.renralia.joshige.baktn.download.resource;

import java.util.Date;

public class ResourceInfo {
    private final String saveFileKeyName;
    private long version = 0L;
    private final String savePath;
    private Date useDate;

    public ResourceInfo(String keyName, String savePath) {
        this.saveFileKeyName = keyName;
        this.savePath = savePath;
    }

    public String getSaveFileKeyName() {
        return saveFileKeyName;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getSavePath() {
        return savePath;
    }

    public Date getUseDate() {
        return useDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    /**
     * True whenever the given version differs from the stored one, higher or lower; a fresh
     * instance treats any nonzero version as new.
     */
    public boolean isNew(long version) {
        return version != this.version;
    }
}
