/*
 * Maps UN M49 numeric area codes to English names, covering continents, their subregions and a few
 * composite areas.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class UNM49DisplayNames extends ListResourceBundle {


	/**
	 * Keys are three-character strings that match only exactly, so leading zeros count: "002"
	 * finds Africa while "2" does not. The indentation groups subregions under continents for
	 * readers only; the bundle holds one flat list.
	 */
	public static Object[][] contents = {
			// Composite regions
			
			{"891" , "Serbia and Montenegro" },

			{"830" , "Channel Islands" },
			{"833" , "Isle of Man" },

			// UN M49 region mappings

			{"002" , "Africa" },
							{"014" , "Eastern Africa" },
							{"017" , "Middle Africa" },
							{"015" , "Northern Africa" },
							{"018" , "Southern Africa" },
							{"011" , "Western Africa" },
			{"019" , "Americas" },
							{"419" , "Latin America and the Caribbean" },
							{"029" , "Caribbean" },
							{"013" , "Central America" },
							{"005" , "South America" },
							{"021" , "Northern America" },
			{"142" , "Asia" },
							{"030" , "Eastern Asia" },
							{"062" , "South-central Asia" },
							{"035" , "South-eastern Asia" },
							{"145" , "Western Asia" },
			{"150" , "Europe" },
							{"151" , "Eastern Europe" },
							{"154" , "Northern Europe" },
							{"039" , "Southern Europe" },
							{"155" , "Western Europe" },
			{"009" , "Oceania" },
							{"053" , "Australia and New Zealand" },
							{"054" , "Melanesia" },
							{"057" , "Micronesia" },
							{"061" , "Polynesia" }
	};

	/**
	 * Returns the same public array, which the bundle copies into its lookup map on first use.
	 */
	protected Object[][] getContents() {return contents;}
}
