/*
 * Fetches ad items from a server over HTTP and turns the JSON reply into AdItem objects. fetchAds
 * sets the state to PROCESS_DOWNLOAD_AD_BODY and calls requestAds. requestAds sends a POST when
 * request data is given and a GET otherwise, checks the HTTP status and the body stream, and
 * passes the stream to parseResponse. The instance keeps the last HTTP status code and a
 * ProcessState, and each failure path resets the state to PROCESS_DOWNLOAD_AD_NONE. After
 * requestAds returns, fetchAds reads that state and the list size to choose between returning the
 * list and returning null.
 */
package com.kakao.adfit.publisher.download;

import android.content.Context;
import android.util.Log;

import com.kakao.adfit.common.http.HttpRequest;
import com.kakao.adfit.common.http.HttpResponse;
import com.kakao.adfit.common.util.ParamEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdFetcher {

	/**
	 * NONE marks idle or failed, BODY marks a request in progress, and FINISH marks a fetch that
	 * produced a usable first item.
	 */
	enum ProcessState {
		PROCESS_DOWNLOAD_AD_NONE,
		PROCESS_DOWNLOAD_AD_BODY,
		PROCESS_DOWNLOAD_AD_FINISH
	}
	private final Context context;
	private final String logTag = getClass().getSimpleName();
	/**
	 * Updated only after execute() returns, so a send that throws leaves the previous status in
	 * place.
	 */
	private int responseCode = 0;
	private ProcessState processState = ProcessState.PROCESS_DOWNLOAD_AD_NONE;

	protected AdFetcher(final Context context) {
		this.context = context;
	}

	/**
	 * Any exception is logged and turned into a null return with the state reset; requestAds
	 * reports that null as an HTTP failure.
	 */
	protected HttpResponse sendGet(final String url) {
		final HttpRequest request = new HttpRequest(context);
		HttpResponse response = null;
		try {
			response = request
					.get(url)
					.execute();

			responseCode = response.getStatusCode();
		} catch (Exception e) {
			AdLog.log(logTag, e.toString(), e);
			setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_NONE);
			response = null;
		}
		return response;
	}

	protected HttpResponse sendPost(
			final String url,
			final Map<String, Object> requestData) {
		final HttpRequest request = new HttpRequest(context);
		HttpResponse response = null;
		try {
			response = request
					.post(url)
					.addHeader("X-SDK-Version", "2.4.0")
					.addHeader("Content-Type", "application/x-www-form-urlencoded")
					.setBody(ParamEncoder.encode(requestData).toString().getBytes(), "application/x-www-form-urlencoded")
					.execute();

			responseCode = response.getStatusCode();
		} catch (Exception e) {
			AdLog.log(logTag, e.toString(), e);
			setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_NONE);
			response = null;
		}
		return response;
	}

	protected ProcessState getProcessState() {
		return processState;
	}

	/**
	 * The whole stream is read as UTF-8, with lines joined without separators, before parsing. A
	 * status code of 200 yields items, 301 throws a no-ad AdException, and any other code returns
	 * an empty list.
	 */
	public List<AdItem> parseResponse(InputStream is)
			throws IOException, JSONException, AdException {

		List<AdItem> result = new ArrayList<AdItem>();

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();

		JSONObject object = new JSONObject(sb.toString());
		JSONObject statusObject = object.getJSONObject("status");
		Log.d("json", sb.toString());

		if (statusObject.getInt("code") == 200) {
			JSONObject impResponseObject = object
					.getJSONObject("impResponse");
			// An empty 320x480 slot is reported as "no ad"
			if (impResponseObject.getInt("totalAds") == 0
					&& impResponseObject.getJSONObject("slot")
							.getString("size").equals("320x480")) {
				throw new AdException(
						ErrorCode.AD_DOWNLOAD_ERROR_NOAD,
						ErrorCode.AD_DOWNLOAD_ERROR_NOAD.toString());
			} else {
				// A missing "ads" array gives null, which the loop guard treats as zero items, so
				// a zero-ad reply for another slot size returns an empty list.
				JSONArray adsArray = impResponseObject.optJSONArray("ads");

				for (int i = 0; adsArray != null && i < adsArray.length(); i++) {
					JSONObject ads = adsArray.getJSONObject(i);
					AdItem adItem = new AdItem();
					// optString gives an empty string for a missing field, so items are built even
					// when fields are absent.
					adItem.setHtml(ads.optString("html"));
					adItem.setTurl(ads.optString("turl"));
					adItem.setVimpUrl(ads.optString("vimpUrl"));
					result.add(adItem);
				}
			}
		}else if(statusObject.getInt("code") == 301){
			throw new AdException(
					ErrorCode.AD_DOWNLOAD_ERROR_NOAD,
					ErrorCode.AD_DOWNLOAD_ERROR_NOAD.toString());
		}

		return result;
	}

	protected void setProcessState(ProcessState processState) {
		this.processState = processState;
	}

	protected int getResponseCode() {
		AdLog.log(logTag, "Response Code : " + this.responseCode);
		return this.responseCode;
	}

	public List<AdItem> requestAds(String url,
			Map<String, Object> requestData) throws AdException {

		try {
			HttpResponse response;

			if (requestData != null) {
				response = sendPost(url, requestData);
			} else {
				response = sendGet(url);
			}

			if (response == null) {
				setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_NONE);
				AdException exception = new AdException(
						ErrorCode.AD_DOWNLOAD_ERROR_HTTPFAILED,
						"server doesn't response");
				AdLog.log(logTag, "requestBody", exception);
				throw exception;
			}

			// Each call to getResponseCode logs the code, so a non-200 reply logs it twice.
			if (getResponseCode() != 200) {
				setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_NONE);
				AdException exception = new AdException(
						ErrorCode.AD_DOWNLOAD_ERROR_HTTPFAILED,
						"server doesn't response : " + getResponseCode());
				AdLog.log(logTag, "requestBody", exception);
				throw exception;
			}

			InputStream inputStream = response.getContent();
			if (inputStream == null) {
				setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_NONE);
				AdException exception = new AdException(ErrorCode.AD_DOWNLOAD_ERROR_NOAD);
				AdLog.log(logTag, "requestBody", exception);
				throw exception;
			}

			return parseResponse(inputStream);
		} catch (Exception e) {
			setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_NONE);

			AdException ae;
			if (e instanceof AdException)
				ae = (AdException) e;
			else
				ae = new AdException(
						ErrorCode.AD_DOWNLOAD_ERROR_HTTPFAILED,
						e.toString());

			AdLog.log(logTag, "requestBody", ae);
			throw ae;
		}

	}

	public List<AdItem> fetchAds(
			String url,
			Map<String, Object> requestData)
			throws AdException {

		try {
			setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_BODY);

			List<AdItem> result = requestAds(
					url,
					requestData);

			if (getProcessState() != ProcessState.PROCESS_DOWNLOAD_AD_NONE) {
				// An empty list, such as from a status that is neither 200 nor 301, becomes a null
				// return with the state reset; otherwise the state becomes FINISH.
				if (result.size() < 1) {
					setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_NONE);
					return null;
				}

				if (result.get(0) == null) {
					setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_NONE);
					return null;
				}
				setProcessState(ProcessState.PROCESS_DOWNLOAD_AD_FINISH);
			} else {
				result = null;
			}
			return result;

		} catch (AdException e) {
			AdLog.log(logTag, e.toString());
			throw e;
		}
	}

}
