/*
 * Nested location lists: each Data has a name and cities, and each City has a name and a list of
 * county name strings.
 */
package com.fenrevex.zerodiners.bean;

import java.io.Serializable;
import java.util.List;

public class CityBean implements Serializable {

	/**
	 * The four lists share the same Data shape and differ only in which field holds them.
	 */
	public List<Data> data;
	public List<Data> hongKong;
	public List<Data> aomen;
	public List<Data> Taiwan;

	public static class Data implements Serializable {

		public String name;
		public List<City> city;

		public static class City implements Serializable {

			public String name;
			public List<String> county;

		}

	}

}
