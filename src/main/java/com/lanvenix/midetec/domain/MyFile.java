/*
 * Describes one file or directory by path, name, type, size, child count and flags. Equality and
 * hashing go by file name, and ordering goes by the lower-cased file name.
 */
package com.lanvenix.midetec.domain;

public class MyFile implements Comparable {
	private String absolutePath;
	private String fileName;
	private String fileType;
	private long fileSize;
	private boolean isPlat;
	private boolean isChecked;
	private boolean isDirectory;
	private int chilkItems;
	private String parentPath;

	/**
	 * Constructor taking a child count. It leaves fileType null, fileSize 0, and isPlat and
	 * isChecked false.
	 */
	public MyFile(String absolutePath, String fileName, int childItems,
			boolean isDirectory) {
		this.absolutePath = absolutePath;
		this.fileName = fileName;
		this.chilkItems = childItems;
		this.isDirectory = isDirectory;
	}

	public MyFile(String absolutePath, String fileName, String fileType,
			long fileSize, boolean isPlat, boolean isChecked,
			boolean isDirectory) {
		this.absolutePath = absolutePath;
		this.fileName = fileName;
		this.fileType = fileType;
		this.fileSize = fileSize;
		this.isPlat = isPlat;
		this.isChecked = isChecked;
		this.isDirectory = isDirectory;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isPlat() {
		return isPlat;
	}

	public void setPlat(boolean isPlat) {
		this.isPlat = isPlat;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public int getChildItems() {
		return chilkItems;
	}

	public void setChildItems(int childItems) {
		this.chilkItems = childItems;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MyFile)) {
			return false;
		}
		return ((MyFile) o).getFileName().equals(getFileName());
	}

	@Override
	public int hashCode() {
		// equality is by file name only, so the hash must be too
		return fileName.hashCode();
	}

	@Override
	public int compareTo(Object obj) {
		if (!(obj instanceof MyFile)) {
			throw new IllegalArgumentException("参数异常");
		}
		return getFileName().toLowerCase()
				.compareTo(((MyFile) obj).getFileName().toLowerCase());
	}
}
