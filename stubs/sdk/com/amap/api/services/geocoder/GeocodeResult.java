// Stand-in for the Amap search SDK: the result of a forward geocode (the app never asks for one).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
