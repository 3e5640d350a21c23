/*
 * Persists setup details in the setup_info table of AppDatabase: a request time, a repository
 * version, a detector version string, an error string and an HTTP response string, each mapped to
 * a named column. ScanInfo refers to one of these records through its setup_info column.
 */
package com.hp.linkreadersdk.scan;

import com.hp.linkreadersdk.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

@Table(name = SetupInfo.TABLE_NAME, database = AppDatabase.class)
public class SetupInfo extends Model {
	public static final String TABLE_NAME = "setup_info";

	/**
	 * Each column name is held in a constant, as in ScanInfo, so queries can refer to it.
	 */
	public static final String REQUEST_TIME_COLUMN = "request_time";
	@Column(name = REQUEST_TIME_COLUMN) long requestTime;

	public static final String REPO_VERSION_COLUMN = "repository_version";
	@Column(name = REPO_VERSION_COLUMN) int repositoryVersion;

	/**
	 * The constant and column name differ from the field name detectorVersion; use this constant
	 * to query the value set through setDetectorVersion.
	 */
	public static final String TALBEMEX_VERSION_COLUMN = "talbemex_version";
	@Column(name = TALBEMEX_VERSION_COLUMN) String detectorVersion;

	public static final String ERROR_COLUMN = "error";
	@Column(name = ERROR_COLUMN) String error;

	public static final String HTTP_REQUEST_RESPONSE_COLUMN = "http_request_response";
	/**
	 * Mapped to a column but has no accessor here, so only code in this package can reach it
	 * directly.
	 */
	@Column(name = HTTP_REQUEST_RESPONSE_COLUMN) String httpResponse;

	/**
	 * Primary key managed by the Model base class.
	 */
	@PrimaryKey private Long id;

	public String getDetectorVersion() {
		return detectorVersion;
	}

	public void setDetectorVersion(String detectorVersion) {
		this.detectorVersion = detectorVersion;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public int getRepositoryVersion() {
		return repositoryVersion;
	}

	public void setRepositoryVersion(int repositoryVersion) {
		this.repositoryVersion = repositoryVersion;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
