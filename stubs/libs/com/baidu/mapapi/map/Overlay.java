// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map), which no registry serves.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
