/*
 * Base for the models that carry a numeric code and a message; the subclasses inherit both fields
 * and serializability.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;

public class BaseModel implements Serializable {

	/**
	 * Fixed so that serialized instances stay compatible while the class changes.
	 */
	private static final long serialVersionUID = 5268625605268545266L;

	public static final int CODE_OK = 200;

	public int code;
	public String msg;

	@Override
	public String toString() {
		// Uses BaseModel's own simple name, so every subclass also prints as "BaseModel [...]".
		return BaseModel.class.getSimpleName() + " [code=" + code + ", msg=" + msg + "]";
	}

}
