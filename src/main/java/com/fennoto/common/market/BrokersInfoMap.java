/*
 * Holds broker codes in first-insertion order, together with a name per code in two language
 * tables and optional icon bytes. Languages 0 and 1 share the simplified-Chinese table and 2 uses
 * the traditional one. Overloads without a language argument use GlobalUtil.language at call time.
 */
package com.fennoto.common.market;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokersInfoMap {

	/**
	 * Codes in the order of their first putName, with no duplicates; contains makes each check
	 * linear in the list size.
	 */
	private List<String> brokersCodeList;
	private Map brokersNameMap_zh_CN;
	private Map brokersNameMap_zh_TW;
	private Map brokersIconMap;

	public BrokersInfoMap() {
		brokersCodeList = new ArrayList<String>();
		brokersNameMap_zh_CN = new HashMap();
		brokersNameMap_zh_TW = new HashMap();
		brokersIconMap = new HashMap();
	}

	public List<String> getBrokersCodeList() {
		return brokersCodeList;
	}

	public byte[] getIcon(String brokersCode) {
		return (byte[]) brokersIconMap.get(brokersCode);
	}

	public String getName(String brokersCode) {
		return getName(brokersCode, GlobalUtil.language);
	}

	/**
	 * Language 0 or 1 reads the zh_CN table and 2 reads zh_TW; any other value, or an unknown
	 * code, returns null.
	 */
	public String getName(String brokersCode, int language) {
		String retString = null;
		switch (language) {
		case 0:
		case 1:
			retString = (String) brokersNameMap_zh_CN.get(brokersCode);
			break;
		case 2:
			retString = (String) brokersNameMap_zh_TW.get(brokersCode);
			break;

		}
		return retString;
	}

	/**
	 * Storing an icon does not add the code to brokersCodeList; returns the previous bytes or
	 * null.
	 */
	public byte[] putIcon(String brokersCode, byte[] iconBytes) {
		return (byte[]) brokersIconMap.put(brokersCode, iconBytes);
	}

	public String putName(String brokersCode, String brokersName) {
		if (!brokersCodeList.contains(brokersCode)) {
			brokersCodeList.add(brokersCode);
		}
		return putName(brokersCode, brokersName, GlobalUtil.language);
	}

	/**
	 * The code is recorded even when the language matches no case and no name is stored. Returns
	 * the name it replaced, or null.
	 */
	public String putName(String brokersCode, String brokersName, int language) {
		String retObject = null;
		if (!brokersCodeList.contains(brokersCode)) {
			brokersCodeList.add(brokersCode);
		}
		switch (language) {
		case 0:
		case 1:
			retObject = (String) brokersNameMap_zh_CN.put(brokersCode,
					brokersName);
			break;
		case 2:
			retObject = (String) brokersNameMap_zh_TW.put(brokersCode,
					brokersName);
			break;

		}
		return retObject;
	}

}
