/*
 * Turns rows of fields into UTF-8 CSV bytes under a fixed header line, with CRLF line ends. Both
 * public builders go through toCsv.
 */
package com.valbevan.vssmobile.utils;

import java.nio.charset.Charset;
import java.util.List;

/**
 * The statistics files uploaded by the home screen (RemoteApi.uploadRecord), as CSV text.
 */
public class CsvUtils {

	public static byte[] toGeoCsv(List<String[]> rows) {
		return toCsv("region_code,region,country", rows);
	}

	public static byte[] toClickCsv(List<String[]> rows) {
		return toCsv("action,count", rows);
	}

	private static byte[] toCsv(String header, List<String[]> rows) {
		StringBuilder sb = new StringBuilder(header).append("\r\n");
		for (String[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				// Each field is quoted and its inner quotes doubled, so a"b is written as "a""b"
				// and commas stay inside the field.
				sb.append(i > 0 ? "," : "").append('"').append(row[i].replace("\"", "\"\"")).append('"');
			}
			sb.append("\r\n");
		}
		return sb.toString().getBytes(Charset.forName("UTF-8"));
	}
}
