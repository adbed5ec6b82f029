/*
 * Orders brands for an A–Z index. Brands whose sort letter is "#" come last, the rest are ordered
 * by sort letter and then by the pinyin of the brand name, ignoring case.
 */
package com.jx.chebaobao.utils;

import com.jx.chebaobao.bean.Brand;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#" 排在最后；首字母相同的按整个名称的拼音排序
 */
public class PinyinComparator implements Comparator<Brand> {

	@Override
	public int compare(Brand o1, Brand o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 || other2) {
			// Boolean.compare puts false before true, and two "#" brands compare as equal.
			return Boolean.compare(other1, other2);
		}
		int letters = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (letters != 0) {
			return letters;
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getBrandName()).compareToIgnoreCase(parser.getSelling(o2.getBrandName()));
	}
}
