/*
 * Serializable holder for one site, so that the list can ride in the "sites" intent extra. The
 * no-argument constructor leaves every field null, and the three-argument constructor sets all of
 * them as given.
 */
package br.com.weltarix.app.model;

import java.io.Serializable;

/**
 * One site of the feed, as SiteDAO reads it; the id is kept as the server sends it.
 */
public class Site implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String nome;
	private String dominio;

	public Site() {
	}

	public Site(String id, String nome, String dominio) {
		this.id = id;
		this.nome = nome;
		this.dominio = dominio;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setDominio(String dominio) {
		this.dominio = dominio;
	}
}
