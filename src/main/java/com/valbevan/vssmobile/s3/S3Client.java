package com.valbevan.vssmobile.s3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.valbevan.vssmobile.server.RemoteApi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Client of the cloud store that keeps the recorders' alarm events (the store that
 * DynamoDBManager works on). Each operation is one JSON request to ENDPOINT + operation.
 */
public class S3Client {
	static final String ENDPOINT = "http://event-store.example/events/";

	/** An event's picture by its key (media key, "_", picture index, suffix), or null when the store has none. */
	public static Bitmap getPicture(String key) {
		JSONObject answer = call("picture", new JSONObject(Collections.singletonMap("key", key)));
		if (answer == null) {
			return null;
		}
		byte[] picture = Base64.decode(answer.optString("picture"), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(picture, 0, picture.length);
	}

	/** The store's JSON answer, or null when the store could not be reached or refused. */
	static JSONObject call(String operation, JSONObject request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ENDPOINT + operation).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new JSONObject(RemoteApi.readStreamToString(conn.getInputStream()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
