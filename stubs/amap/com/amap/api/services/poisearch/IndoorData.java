// Stand-in for the AMap search SDK (com.amap.api.services.poisearch): indoor map data of a place. The app only
// passes it around (MapPointsBean), and the stand-in's places have none.
package com.amap.api.services.poisearch;

public class IndoorData {
}
