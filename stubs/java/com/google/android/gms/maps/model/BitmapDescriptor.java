// Stand-in for Google Play services maps (not served in a usable form): model.BitmapDescriptor, a
// marker image given as a bitmap or as a drawable resource (resolved when the map draws it).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Stand-in internal, used by the map view to draw the marker; null when nothing can be drawn. */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0 && context != null) {
            try {
                Drawable d = context.getResources().getDrawable(resourceId, context.getTheme());
                int w = Math.max(1, d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48);
                int h = Math.max(1, d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48);
                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(b));
                bitmap = b;
            } catch (RuntimeException e) {
                return null;
            }
        }
        return bitmap;
    }
}
