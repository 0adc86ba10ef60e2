package com.fenranex.xyapp.tools;

import com.fenranex.xyapp.R;
import com.fenranex.xyapp.bean.Game;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetDataConvertUtility {

	/**
	 * The getString fields are required. If one is missing, the exception is caught and the item
	 * comes back with only the fields set before it. optString fields become "" when absent.
	 */
	public Game gpg_to_game(JSONObject tmp)
	{
		Game item = new Game();
		try
		{
 			item.id = tmp.getString("gpg_id");
			item.name = tmp.getString("name");
			item.discount_first = tmp.getString("discount_first");
			item.icon = tmp.getString("icon");
			item.platform_name = tmp.getString("platform_name");
			item.size = tmp.getString("size");
			item.category_name = tmp.optString("category_name");
			item.benefit_txt = tmp.optString("benefit_txt");
			item.benefit_type = tmp.optString("benefit_type");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Same as gpg_to_game, except is_mine is also required and the benefit fields are not read.
	 */
	public Game pgpg_to_game(JSONObject tmp)
	{
		Game item = new Game();
		try
		{
			item.id = tmp.getString("gpg_id");
			item.name = tmp.getString("name");
			item.discount_first = tmp.getString("discount_first");
			item.icon = tmp.getString("icon");
			item.platform_name = tmp.getString("platform_name");
			item.size = tmp.getString("size");
			item.is_mine = tmp.getString("is_mine");
			item.category_name = tmp.optString("category_name");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return item;
	}
	public Map<String,Object> gpg_to_map(JSONObject tmp)
	{
		Map<String,Object> m = new HashMap<String,Object>();
		try
		{
			m.put("game_id",tmp.getString("gpg_id"));
			m.put("charge_game_item_name",tmp.getString("name"));
			m.put("charge_game_item_platform",tmp.getString("platform_name"));
			// The discount gets a 折 suffix, for example "8.5" becomes "8.5折".
			m.put("charge_game_item_discount",tmp.getString("discount_first")+"折");
			// The icon is always a bundled drawable, never the icon URL from the JSON.
			m.put("charge_game_item_icon", R.drawable.ic_game_example2);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return m;
	}
}
