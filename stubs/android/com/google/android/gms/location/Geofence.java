// Stand-in for Play services location (play-services-location), whose geofencing fails without
// the Play services app: fences are kept in memory and events are read from the intent extras
// that a geofence broadcast carries.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    float getRadius();

    final class Builder {
        private String requestId;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * Latitude and longitude are dropped here and only the radius is kept, unlike Play
         * services, which keeps the fence's centre.
         */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * The duration is ignored, so no fence here ever expires, unlike Play services.
         */
        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            return this;
        }

        public Builder setNotificationResponsiveness(int millis) {
            return this;
        }

        public Geofence build() {
            if (requestId == null || radius <= 0 || transitionTypes == 0) {
                throw new IllegalArgumentException("a geofence needs a request id, a region and transition types");
            }
            final String id = requestId;
            final float r = radius;
            return new Geofence() {
                public String getRequestId() { return id; }
                public float getRadius() { return r; }
            };
        }
    }
}
