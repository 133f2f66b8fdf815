// Stand-in for the map and location SDK (not served here): a point of interest; the plain map has none, so no POI click is ever reported.
package com.baidu.mapapi.map;

public class MapPoi {
}
