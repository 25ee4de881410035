// Stand-in for the ad service's load error, not rebuilt: the stand-in AdView never fails to load.
package com.google.android.gms.ads;

public class LoadAdError {
}
