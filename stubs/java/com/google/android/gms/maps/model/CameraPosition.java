// Stand-in for Google Play services maps (not served in a usable form): model.CameraPosition, the
// camera's target and zoom, built with CameraPosition.Builder.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    /** May be null for a position built without a target; the map then keeps its current target. */
    public final LatLng target;
    public final float zoom;

    /**
     * Only target and zoom are held; the real camera position also carries tilt and bearing.
     */
    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            this.target = previous.target;
            this.zoom = previous.zoom;
        }

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
