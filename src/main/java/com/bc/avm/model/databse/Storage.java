package com.bc.avm.model.databse;

/**
 * One storage size choice, in MB.
 */
public class Storage {

	private int id;
	/**
	 * Size in MB; no range or sign is checked here.
	 */
	private int size;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}

}
