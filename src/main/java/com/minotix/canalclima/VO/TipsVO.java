package com.minotix.canalclima.VO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tip for a moon phase, parsed from JSON.
 */
public class TipsVO {

	String id;
	String titulo;
	String tip;

	/**
	 * A missing key throws JSONException, so the caller can skip the entry.
	 */
	public static TipsVO setDataJsonParse(JSONObject jObjt) throws JSONException {

		TipsVO tips = new TipsVO();

		tips.setId(jObjt.getString("id"));
		tips.setTitulo(jObjt.getString("titulo"));
		tips.setTip(jObjt.getString("tip"));

		return tips;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

}
