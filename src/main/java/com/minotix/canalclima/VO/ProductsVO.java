package com.minotix.canalclima.VO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product or service, parsed from JSON. imagen is a picture URL.
 */
public class ProductsVO {

	String titulo;
	String descripcion;
	String imagen;

	/**
	 * A missing key throws JSONException, so the caller can skip the entry.
	 */
	public static ProductsVO setDataJsonParse(JSONObject jObjt) throws JSONException {

		ProductsVO product = new ProductsVO();

		product.setTitulo(jObjt.getString("titulo"));
		product.setDescripcion(jObjt.getString("descripcion"));
		product.setImagen(jObjt.getString("imagen"));

		return product;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

}
