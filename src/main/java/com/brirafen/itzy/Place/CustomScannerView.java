package com.brirafen.itzy.Place;

import android.content.Context;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * View finder drawn over the camera preview of the barcode scanner in PlaceActivity: the
 * scanner's own framing rectangle with its mask, border and laser.
 */
public class CustomScannerView extends ViewFinderView {

    public CustomScannerView(Context context) {
        super(context);
    }
}
