// Stand-in for Google Play services maps (not served in a usable form): CameraUpdate, a camera
// move made by CameraUpdateFactory and applied by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    interface Move {
        /** Sets the new camera on the map, from the map's current camera and view. */
        void apply(GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    static CameraUpdate to(final LatLng target, final Float zoom) {
        return new CameraUpdate(new Move() {
            @Override
            public void apply(GoogleMap map) {
                map.setCamera(target, zoom);
            }
        });
    }
}
