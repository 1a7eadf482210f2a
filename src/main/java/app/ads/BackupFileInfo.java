/*
 * Plain mutable holder of one backup file's name, flags, timestamp and id.
 */
package app.ads;

public final class BackupFileInfo {
    public String fileName;
    public boolean drive;
	public boolean internal;
	public long lastModified;
	public String driveId;
}
