/*
 * Turns a server game JSON object into a Game bean or a map of row fields. Each method creates its
 * result first and fills it key by key; a missing required key throws JSONException, which is
 * printed and swallowed. The caller then gets a partly filled result, with every field after the
 * missing key left unset.
 */
package com.fenranex.xyapp.tools;

import com.fenranex.xyapp.R;
import com.fenranex.xyapp.bean.Game;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetDataConvertUtility {

	public Game gpg_to_game(JSONObject gpg)
	{
		Game item = new Game();
		try
		{
 			item.id = gpg.getString("gpg_id");
			item.name = gpg.getString("name");
			item.discount_first = gpg.getString("discount_first");
			item.icon = gpg.getString("icon");
			item.platform_name = gpg.getString("platform_name");
			item.size = gpg.getString("size");
			// optString gives "" for an absent key instead of throwing, so these trailing fields
			// never abort the conversion.
			item.category_name = gpg.optString("category_name");
			item.benefit_txt = gpg.optString("benefit_txt");
			item.benefit_type = gpg.optString("benefit_type");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return item;
	}

	public Game pgpg_to_game(JSONObject gpg)
	{
		Game item = new Game();
		try
		{
			item.id = gpg.getString("gpg_id");
			item.name = gpg.getString("name");
			item.discount_first = gpg.getString("discount_first");
			item.icon = gpg.getString("icon");
			item.platform_name = gpg.getString("platform_name");
			item.size = gpg.getString("size");
			// is_mine is required here, while gpg_to_game reads the benefit fields instead.
			item.is_mine = gpg.getString("is_mine");
			item.category_name = gpg.optString("category_name");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return item;
	}
	public Map<String,Object> gpg_to_map(JSONObject gpg)
	{
		Map<String,Object> m = new HashMap<String,Object>();
		try
		{
			m.put("game_id",gpg.getString("gpg_id"));
			m.put("charge_game_item_name",gpg.getString("name"));
			m.put("charge_game_item_platform",gpg.getString("platform_name"));
			// For example, a discount_first of "6.5" is stored as "6.5折".
			m.put("charge_game_item_discount",gpg.getString("discount_first")+"折");
			// The icon is always the same bundled drawable id, whatever the object holds.
			m.put("charge_game_item_icon", R.drawable.ic_game_example2);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return m;
	}
}
