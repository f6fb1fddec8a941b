// Stand-in for Google Play services maps (not served in a usable form):
// model.BitmapDescriptorFactory, which makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    /**
     * Usable at any time here; the real factory fails until the maps library has been initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
