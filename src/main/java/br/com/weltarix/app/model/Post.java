/*
 * Serializable holder for one post, so that a whole list can travel as an intent extra. The fields
 * have no checks: strings stay null and id stays 0 when the reply omits them.
 */
package br.com.weltarix.app.model;

import java.io.Serializable;

/**
 * One post of the feed, as PostDAO reads it: caminho is the image path below the image base URL
 * and site the name of the site it came from.
 */
public class Post implements Serializable {

	/**
	 * Fixed at 1, so the serialized form stays readable as long as the fields keep compatible
	 * types.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String descricao;
	private String caminho;
	private String site;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getCaminho() {
		return caminho;
	}

	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}
}
