/*
 * Extends Game with the current discount and a flag for whether it equals discount_first, filled
 * after either parent parser has run.
 */
package com.fenranex.xyapp.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerGame extends Game {
	
	public String current_discount;
	public boolean discount_is_first;
	
	@Override
	public void getFromJsonObj(JSONObject json_obj){
		// The parent runs first so discount_first is set before the comparison; if
		// current_discount is missing, get throws and the flag keeps its previous value.
		super.getFromJsonObj(json_obj);
		try {
			current_discount = json_obj.get("current_discount").toString();
			// The string comparison is exact, so "8" and "8.0" count as different, and a null
			// discount_first gives false.
			if(current_discount.equals(discount_first)){
				discount_is_first = true;
			}else{
				discount_is_first = false;
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void getFromJsonObj_gpg(JSONObject json_obj){
		super.getFromJsonObj_gpg(json_obj);
		try {
			current_discount = json_obj.get("current_discount").toString();
			if(current_discount.equals(discount_first)){
				discount_is_first = true;
			}else{
				discount_is_first = false;
			}					
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
