// Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change, which the stand-in map ignores.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	MapStatusUpdate() {
	}
}
