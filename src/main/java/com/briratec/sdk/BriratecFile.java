/*
 * Holds a received file's name, bytes, expected and computed CRC, attempt count, timestamp and
 * time zone, all set by the constructor. toString reports the byte count and shows both CRCs only
 * when they differ.
 */
package com.briratec.sdk;

public class BriratecFile {
	/**
	 * This package-private form leaves data null and every number zero, so toString would throw on
	 * data.length.
	 */
	BriratecFile(){};

	private String filename;
	private byte[] data;
	private int expectedCrc;
	private int crc;
	private int attempt = 0;
	private BriratecDateTime timestamp;
	private int timezone;
	
	public BriratecFile(String filename, byte[] data, int expectedCrc, int crc, int recoveryAttempt, 
			BriratecDateTime timestamp, int timezone) {

		this.filename = filename;
		this.data = data;
		this.expectedCrc = expectedCrc;
		this.crc = crc;
		// The constructor's recoveryAttempt value is what getAttempt returns.
		this.attempt = recoveryAttempt;
		this.timestamp = timestamp;
		this.timezone = timezone;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public int getExpectedCrc(){
		return expectedCrc;
	}
	
	public int getCrc(){
		return crc;
	}

	public int getAttempt() {
		return attempt;
	}

	public BriratecDateTime getTimestamp() {
		return timestamp;
	}

	public int getTimezone() {
		return timezone;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(filename).append(" ").append(data.length).append(" ").append(crc);
		// The CRCs print as decimal ints. For example, computed 4660 against expected 4661 on 512
		// bytes gives "name 512 4660/4661", while a match prints "name 512 4660".
		if(expectedCrc != crc) sb.append("/").append(expectedCrc);
		sb.append(" Attempt info: ").append(attempt).append(" ").append(timestamp).append(" ").append(timezone);
		return sb.toString();
	}
}
