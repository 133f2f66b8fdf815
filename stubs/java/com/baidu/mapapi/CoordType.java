// Stand-in for the map and location SDK (not served here): coordinate types.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
