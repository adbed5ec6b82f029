/*
 * An id and name pair, shown by ClassifyAdapter.
 */
package com.jx.chebaobao.bean;

/**
 * 分类/排序/区域选项：编号和名称
 */
public class Classify {
	private int id;
	private String name;

	public Classify() {
	}

	public Classify(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
