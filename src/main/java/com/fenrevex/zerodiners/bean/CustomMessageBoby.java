/*
 * Custom IM message body that stores an item id, image url and summary. The summary is exposed
 * through getSummary, and pack serializes the image url and item id into a JSON string.
 */
package com.fenrevex.zerodiners.bean;

import com.alibaba.mobileim.conversation.YWMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制消息体
 * 
 */
public class CustomMessageBoby extends YWMessageBody {
	
	private String mItemId;
	private String mImageUrl;
	private String mSummary;
	
    /**
     * Sets all three fields at once; nothing else in the class validates them.
     */
    public CustomMessageBoby(String mItemId, String mImageUrl, String mSummary) {
		this.mItemId = mItemId;
		this.mImageUrl = mImageUrl;
		this.mSummary = mSummary;
	}

 	public String getItemId() {
		return mItemId;
	}

	public void setItemId(String mItemId) {
		this.mItemId = mItemId;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	/**
	 * Overrides the base body's summary with the value given to the constructor or setmSummary.
	 */
	@Override
	public String getSummary() {
		return mSummary;
	}

	public void setmSummary(String mSummary) {
		this.mSummary = mSummary;
	}

	/**
	 * Reads from the body argument rather than from this instance, casting it to
	 * CustomMessageBoby; any other body type throws ClassCastException. The summary is not
	 * written, so only imageUrl and itemId come back.
	 */
	public String pack(YWMessageBody body) {
        JSONObject json = new JSONObject();
        try {
            json.put("imageUrl", ((CustomMessageBoby) body).getImageUrl());
            json.put("itemId", ((CustomMessageBoby) body).getItemId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
