/*
 * Records one download's state: its key, downloaded and total sizes, file, status and version.
 * Equality, hashing and toString cover all six fields.
 */
package app.entity

class DownloadEntry(
	val downloadKey: String, downloadedSize: Long, totalSize: Long,
	file: String, status: Int, version: Int,
) : BaseEntity {
	/**
	 * The three progress fields have private setters, so only code inside this class can reassign
	 * them.
	 */
	var downloadedSize: Long = downloadedSize
		private set
	
	
	var totalSize: Long = totalSize
		private set
	
	
	var file: String = file
		private set
	val status: Int = status
	
	val version: Int = version
	
	/**
	 * Two entries with the same downloadKey but different progress or version are unequal.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is DownloadEntry) return false
		
		if (downloadKey != other.downloadKey) return false
		if (downloadedSize != other.downloadedSize) return false
		if (totalSize != other.totalSize) return false
		if (file != other.file) return false
		if (status != other.status) return false
		if (version != other.version) return false
		
		return true
	}
	
	/**
	 * The hash includes downloadedSize, so it would change if the progress fields changed while
	 * the entry sat in a hash-based collection.
	 */
	override fun hashCode(): Int {
		var result = downloadKey.hashCode()
		result = 31 * result + downloadedSize.hashCode()
		result = 31 * result + totalSize.hashCode()
		result = 31 * result + file.hashCode()
		result = 31 * result + status
		result = 31 * result + version
		return result
	}
	
	override fun toString(): String {
		return "DownloadEntry(downloadKey=$downloadKey, downloadedSize=$downloadedSize, totalSize=$totalSize, file=$file, status=$status, version=$version)"
	}
}
