/*
 * Pairs a numeric id with a favourite's name. The no-argument constructor leaves the id 0 and the
 * name null until they are set.
 */
package com.valbevan.vssmobile.model;

public class FavorNameInfo {
	
	private int id;
	private String favorName;
	
	public FavorNameInfo(){
		
	}
	
	public FavorNameInfo(String favorName){
		this.favorName = favorName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFavorName() {
		return favorName;
	}

	public void setFavorName(String favorName) {
		this.favorName = favorName;
	}

	@Override
	public String toString() {
		return "ChaFavorNameInfo [getId()=" + getId() + ", getFavorname()="
				+ getFavorName() + "]";
	}

}
